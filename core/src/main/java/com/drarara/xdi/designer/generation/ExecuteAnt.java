package com.drarara.xdi.designer.generation;

import com.drarara.xdi.designer.core.services.IEvaluationConfigurationService;
import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.generation.xsl.global.Variables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.MagicNames;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.helper.ProjectHelper2;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs a target of the generation build file (generation.xml, shipped beside this class by a
 * fragment of this bundle) on a model file. The build file and its templates are copied to a
 * temporary folder, which is the project's base folder during the run.
 */
public class ExecuteAnt {

	static final String BUILD_FILE = "generation.xml";

	private static final String[] TEMPLATES = { BUILD_FILE, "proc-to-deliv.xsl", "proc-to-html.xsl",
			"deliv-to-text.xsl" };

	private static final String PLUGIN_ID = "com.drarara.xdi.designer.core";

	/** The progress listener lives in the build plug-in, which depends on this one. */
	private static final String INTERRUPTER_BUNDLE = "com.zenriza.ui.build";
	private static final String INTERRUPTER_CLASS = "com.zenriza.ui.build.internal.ExecutionInterrupter";

	private final Logger logger = LogManager.getLogger(ExecuteAnt.class);

	private final Map<String, String> modelProperties = new HashMap<>();

	private final List<BuildListener> listeners = new ArrayList<>();

	private Map<String, Object> projectProperties = Collections.emptyMap();

	/**
	 * @param modelURI platform resource or file URI of the model, or null for targets that take
	 *                 their input from their options (package.multiProc)
	 */
	public ExecuteAnt(URI modelURI) {
		if (modelURI == null) {
			return;
		}
		File modelFile;
		String sourcePath;
		if (modelURI.isPlatformResource()) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot()
					.getFile(new org.eclipse.core.runtime.Path(modelURI.toPlatformString(true)));
			if (file.getLocation() == null) {
				throw new IllegalArgumentException("No local file for model " + modelURI);
			}
			modelFile = file.getLocation().toFile();
			sourcePath = file.getFullPath().makeRelative().toString();
		} else if (modelURI.isFile()) {
			modelFile = new File(modelURI.toFileString()).getAbsoluteFile();
			sourcePath = modelFile.getParentFile().getName() + "/" + modelFile.getName();
		} else {
			throw new IllegalArgumentException("Unsupported model URI " + modelURI);
		}
		String name = modelFile.getName();
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		modelProperties.put("model.file", modelFile.getPath());
		modelProperties.put("model.name", name);
		modelProperties.put("model.dir", modelFile.getParent());
		modelProperties.put("model.sourcePath", sourcePath);
	}

	/**
	 * @return the properties of the project of the last run (results such as delivery.file)
	 */
	public Map<String, Object> getProjectProperties() {
		return projectProperties;
	}

	/**
	 * Attaches the listener of the build plug-in that reports the progress of the next runs to the
	 * monitor and stops them when it is cancelled.
	 */
	public void attachListener4ProgressMonitor(IProgressMonitor monitor) {
		try {
			Class<?> listenerClass = loadClass(INTERRUPTER_BUNDLE, INTERRUPTER_CLASS);
			listeners.add((BuildListener) listenerClass.getConstructor(IProgressMonitor.class).newInstance(monitor));
		} catch (Exception e) {
			logger.warn("No progress listener", e);
		}
	}

	/**
	 * Runs a target.
	 *
	 * @param target      name of the target
	 * @param initializer its options and setup, may be null
	 * @param conf        where its output goes; null runs it silently and hands a failure to the
	 *                    GenerationExceptionHandler service
	 * @return OK, or an error holding the failure
	 */
	public IStatus run(String target, IGenerationService.EnvironmentInitializer initializer,
			IGenerationService.LoggingConfiguration conf) {
		Project project = new Project();
		Path templates = null;
		Writer messageWriter = null;
		boolean started = false;
		try {
			templates = extractTemplates();
			if (conf != null) {
				DefaultLogger antLogger = new DefaultLogger();
				antLogger.setOutputPrintStream(conf.getOutputPrintStream());
				antLogger.setErrorPrintStream(conf.getErrorPrintStream());
				antLogger.setMessageOutputLevel(conf.getLogLevel());
				project.addBuildListener(antLogger);
				messageWriter = conf.createGenerationMessageWriter();
				if (messageWriter != null) {
					project.addBuildListener(new GenerationMessageListener(messageWriter));
				}
			}
			for (BuildListener listener : listeners) {
				project.addBuildListener(listener);
			}
			project.init();
			// a user property, so that the build file and its antcalls resolve templates there
			project.setUserProperty(MagicNames.PROJECT_BASEDIR, templates.toString());
			project.setUserProperty(MagicNames.ANT_FILE, templates.resolve(BUILD_FILE).toString());
			// the build file's own tasks load through this bundle, which its fragment joins
			project.setCoreLoader(ExecuteAnt.class.getClassLoader());
			modelProperties.forEach(project::setUserProperty);
			IEvaluationConfigurationService evaluation = E4InjectorHelper
					.getService(IEvaluationConfigurationService.class);
			if (evaluation != null && evaluation.getCurrentConfigurationName() != null) {
				// the configuration the deliveries are built for, unless the options name one
				project.setProperty("configuration.code", evaluation.getCurrentConfigurationName());
			}

			Variables.getProperties().clear();
			if (initializer != null) {
				initializer.getAntOptions().forEach((name, value) -> {
					if (name != null && value != null) {
						project.setUserProperty(name, value);
					}
				});
				initializer.initialize();
			}
			Variables.getProperties().forEach(project::setUserProperty);

			project.fireBuildStarted();
			started = true;
			ProjectHelper helper = new ProjectHelper2();
			project.addReference(ProjectHelper.PROJECTHELPER_REFERENCE, helper);
			helper.parse(project, templates.resolve(BUILD_FILE).toFile());
			project.executeTarget(target);
			project.fireBuildFinished(null);
			return Status.OK_STATUS;
		} catch (Exception e) {
			if (started) {
				project.fireBuildFinished(e);
			}
			logger.error("Generation {} failed", target, e);
			handleException(e, conf);
			return new Status(IStatus.ERROR, PLUGIN_ID, "Generation " + target + " failed: " + e.getMessage(), e);
		} finally {
			projectProperties = new HashMap<>(project.getProperties());
			if (messageWriter != null) {
				try {
					messageWriter.close();
				} catch (IOException e) {
					logger.warn("Failed to close the generation message writer", e);
				}
			}
			delete(templates);
		}
	}

	private void handleException(Exception e, IGenerationService.LoggingConfiguration conf) {
		if (conf != null) {
			if (conf.getExceptionHandler() != null) {
				conf.getExceptionHandler().accept(e);
			}
			return;
		}
		IGenerationService.GenerationExceptionHandler handler = E4InjectorHelper
				.getService(IGenerationService.GenerationExceptionHandler.class);
		if (handler != null) {
			handler.handleJobExecutionError(e);
		}
	}

	private static BundleContext getBundleContext() {
		Bundle bundle = FrameworkUtil.getBundle(ExecuteAnt.class);
		return bundle == null ? null : bundle.getBundleContext();
	}

	/**
	 * Loads a class from the named bundle, or from this class' loader outside OSGi.
	 */
	private static Class<?> loadClass(String bundleName, String className) throws ClassNotFoundException {
		BundleContext context = getBundleContext();
		if (context != null) {
			for (Bundle bundle : context.getBundles()) {
				if (bundleName.equals(bundle.getSymbolicName())) {
					return bundle.loadClass(className);
				}
			}
		}
		return Class.forName(className, true, ExecuteAnt.class.getClassLoader());
	}

	private static Path extractTemplates() throws IOException {
		Path folder = Files.createTempDirectory("xdi-generation");
		for (String template : TEMPLATES) {
			try (InputStream in = ExecuteAnt.class.getResourceAsStream(template)) {
				if (in == null) {
					throw new IOException("Missing generation template " + template);
				}
				Files.copy(in, folder.resolve(template), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return folder;
	}

	private void delete(Path folder) {
		if (folder == null) {
			return;
		}
		try (Stream<Path> walk = Files.walk(folder)) {
			walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException e) {
			logger.warn("Failed to delete {}", folder, e);
		}
	}

	/**
	 * Writes the warnings and errors of the generation to the generation message writer.
	 */
	private static class GenerationMessageListener implements BuildListener {

		private final Writer writer;

		GenerationMessageListener(Writer writer) {
			this.writer = writer;
		}

		@Override
		public void messageLogged(BuildEvent event) {
			if (event.getPriority() <= Project.MSG_WARN) {
				try {
					writer.write(event.getMessage() + System.lineSeparator());
					writer.flush();
				} catch (IOException e) {
					// the message is also in the output
				}
			}
		}

		@Override
		public void buildStarted(BuildEvent event) {
		}

		@Override
		public void buildFinished(BuildEvent event) {
		}

		@Override
		public void targetStarted(BuildEvent event) {
		}

		@Override
		public void targetFinished(BuildEvent event) {
		}

		@Override
		public void taskStarted(BuildEvent event) {
		}

		@Override
		public void taskFinished(BuildEvent event) {
		}
	}
}
