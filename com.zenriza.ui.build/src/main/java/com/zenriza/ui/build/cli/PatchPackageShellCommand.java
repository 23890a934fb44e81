/*
 * Rebuilds a package archive after its source models are replaced by the models in a patch zip,
 * using a scratch Eclipse workspace project. execute resets and parses the option fields, then
 * perform runs a fixed sequence of workspace jobs, each scheduled and joined before the next. The
 * sequence recreates the project "___patch" with auto-build off, extracts the package's .deliv
 * files and source models, extracts the patch models into its "__patch" folder, and registers both
 * model sets with the cache service. Between these steps perform waits for the auto-build and
 * "MAPPING_BUILD_JOB_FAMILY" job families, then turns auto-build on and waits again. It then
 * resolves each process id read from the .deliv files to a workspace file and runs the Ant target
 * "package.multiProc" with options derived from the output path. UnzipResult and the two SAX
 * handlers carry the paths and ids read from extracted files, and the option fields and parser
 * factory are instance state shared by all these steps.
 */
package com.zenriza.ui.build.cli;

import com.zenriza.shell.parser.CommandAnalyzer;
import com.zenriza.shell.parser.ShellCommand;
import com.zenriza.shell.parser.ShellCommandParameter;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IEvaluationConfigurationService;
import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.core.utils.URIUtils;
import com.drarara.xdi.designer.generation.ExecuteAnt;
import com.drarara.xdi.designer.generation.cli.LoggingConfigurationHelper;
import com.drarara.xdi.designer.generation.cli.PathResolver;
import com.drarara.xdi.security.zip.ZipArchiveThresholdInputStream;
import com.drarara.xdi.security.zip.ZipSecureFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.felix.shell.Command;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Registered both as a Felix shell Command, entered through execute, and with the osgi.command
 * scope and function properties, under which the shell calls the patch method below as
 * "stb:patch".
 */
@ShellCommand
@Component(property = { "osgi.command.scope=stb", "osgi.command.function=patch" }, service = Command.class, enabled = true)
public class PatchPackageShellCommand implements Command {
	
	// Path of the package archive to patch, read from the "package" switch. perform requires it
	// and accepts it only if it names an existing regular file.
	@ShellCommandParameter(commutator = "package")
	private String packageLocation;
	
	// Path of the patch zip, read from the "patch" switch. PatchWkpsJob checks that it exists and
	// is a file before extracting it.
	@ShellCommandParameter(commutator = "patch")
	private String patchLocation;
	
	// Target file of the rebuilt package. Its parent folder becomes the output folder, and its
	// base name up to the first dot becomes the configuration name.
	@ShellCommandParameter(commutator = "outputPackage")
	private String outputPackage = null;

	// When true, the Ant run gets a logging configuration that writes to the command's out and err
	// streams. Otherwise perform passes null.
	@ShellCommandParameter(commutator = "verbose")
	private boolean debug = false;

	// Set and cleared by the dynamic bind and unbind methods. perform and its jobs call it without
	// a null check, so the service must be bound while a patch runs.
	private ICacheService cacheService = null;

	@Reference
	private IWorkspace wksp;

	@Reference
	private IGenerationService.LoggingConfigurationFactory loggingConfigurationFactory;

	// Built once in activate. Every parse in quickAnalyze takes a fresh SAXParser from it.
	private SAXParserFactory parserFactory;

	private final Logger logger = LogManager.getLogger(getClass());

	// Dynamic reference, so it can be rebound while the component is active, and later patches
	// then use the new service.
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unbindCacheService")
	public void bindCacheService(final ICacheService cacheService) {
		this.cacheService = cacheService;
	}

	// Configures the factory before any command runs. External general and parameter entities and
	// external DTD loading are off, so parsing an extracted model reads only that file's content.
	// Validation is off and namespace awareness is on.
	@Activate
	public void activate() throws Exception {
		parserFactory = SAXParserFactory.newInstance();
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parserFactory.setFeature("http://xml.org/sax/features/validation", false);
		parserFactory.setNamespaceAware(true);
	}

	// Clears the field whichever instance is passed.
	public void unbindCacheService(final ICacheService cacheService) {
		this.cacheService = null;
	}

	// Gives CommandAnalyzer this instance along with the argument text, so it can set the
	// annotated option fields. Any exception it throws reaches execute, which reports a parsing
	// error.
	private void parseLine(final String line) throws Exception {
		final CommandAnalyzer helper = new CommandAnalyzer();
		helper.prepare(this, line);
	}

	@Override
	public void execute(final String line, final PrintStream out, final PrintStream err) {
		// The component instance serves every invocation, so each option is reset here. Without
		// this, a switch left out of this call would keep the value from an earlier call.
		this.debug = false;
		this.outputPackage = null;
		this.packageLocation = null;
		this.patchLocation = null;

		final PrintWriter writer = new PrintWriter(out);
		try {
			// Drops the command name plus one separator character. For example, "patch -package
			// a.pck" becomes "-package a.pck". A bare "patch" (length 5) makes substring(6) throw,
			// which is caught below as a parsing error.
			parseLine(line.trim().substring(getName().length() + 1));
		} catch (final Exception ex) {
			ex.printStackTrace(err);
			writer.println("ERROR - Command Parsing - " + ex.getMessage());
			writer.flush();
			return;
		}
		// Each argument is resolved to a file system path before perform checks and uses it.
		this.outputPackage = PathResolver.resolveFileSystemPath(this.outputPackage);
		this.packageLocation = PathResolver.resolveFileSystemPath(this.packageLocation);
		this.patchLocation = PathResolver.resolveFileSystemPath(this.patchLocation);

		try {
			logger.info("Execute {}", line);
			// Exceptions thrown by perform, such as a missing argument or a failed workspace step,
			// land in the outer catch as "ERROR - Initialization". A non-OK status returned by the
			// Ant run is printed as "ERROR - Patch".
			final IStatus res = perform(out, err);
			if (res.isOK()) {
				writer.println("SUCCESS - Patch ");
				logger.info("Patched succeed");
			} else {
				writer.println("ERROR - Patch - " + res.getMessage());
				if (res.getException() != null) {
					res.getException().printStackTrace(err);
				}
				logger.error("Patched failed", res.getException());
			}
		} catch (final Exception ex) {
			writer.println("ERROR - Initialization - " + ex.getMessage());
			writer.flush();

			ex.printStackTrace(err);
			err.flush();
		} finally {
			// PrintWriter buffers its output, so this flush makes the result line reach out on
			// every path.
			writer.flush();
		}
	}

	// Checks the three required arguments before touching the workspace, then drives the job
	// sequence. It returns the Ant run's status, and every earlier failure is thrown as an
	// exception.
	private IStatus perform(final PrintStream out, final PrintStream err) throws Exception {

		if (outputPackage == null) {
			throw new Exception("Missing outputPackage argument");
		}
		if (packageLocation == null) {
			throw new Exception("Missing package argument");
		}
		if (patchLocation == null) {
			throw new Exception("Missing patch argument");
		}

		// Captured before any job changes auto-build, so the finally block can restore the setting
		// the workspace had when the command started.
		final boolean autobuildEnabled = wksp.getDescription().isAutoBuilding();
		try {
			// Scratch project that is deleted and recreated on each run, so files from an earlier
			// patch do not stay in it.
			final IProject p = wksp.getRoot().getProject("___patch");

			// Deletes, recreates and opens the project and turns auto-build off. Any failure is
			// returned as an ERROR status carrying the caught Exception.
			final WorkspaceJob initProjectJob = new WorkspaceJob("Init Workspace Job") {

				@Override
				public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {

					try {
						if (p.exists()) {
							try {
								// Forces the delete and removes the project's content on disk, not
								// only its workspace entry.
								p.delete(true, true, new NullProgressMonitor());
								logger.debug("deleted project __path");

							} catch (final Exception ex) {
								throw new Exception("Failed to delete existing project __patch", ex);
							}
						}

						try {
							p.create(new NullProgressMonitor());
							logger.debug("created project __path");

						} catch (final Exception ex) {
							throw new Exception("Failed to create project __patch", ex);
						}

						if (!p.isOpen()) {
							try {
								p.open(new NullProgressMonitor());
							} catch (final Exception ex) {
								throw new Exception("Failed to open project __patch", ex);
							}
						}

						// Auto-build goes off so that extracting and refreshing files does not
						// start builds while models are only partly in place. perform turns it on
						// again after the patch models are registered.
						final boolean autobuildEnabled = wksp.getDescription().isAutoBuilding();
						if (autobuildEnabled) {
							logger.debug("disabled auto-build");
							final IWorkspaceDescription description = wksp.getDescription();
							description.setAutoBuilding(false);
							wksp.setDescription(description);
						}

						// Deletes the members of an "indy.build" folder if the project has one.
						// AVOID_UPDATE batches the deletions into a single resource change
						// notification.
						final IFolder f = p.getFolder("indy.build");
						if (f != null && f.exists()) {
							ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
								@Override
								public void run(final IProgressMonitor monitor) throws CoreException {
									for (final IResource r : f.members()) {
										r.delete(true, new NullProgressMonitor());
									}
								}
							}, ResourcesPlugin.getWorkspace().getRoot(), IWorkspace.AVOID_UPDATE,
									new NullProgressMonitor());

						}
					} catch (final Exception ex) {
						return new Status(IStatus.ERROR, "com.zenriza.ui.build",
								"Patch failed during workspace init: " + ex.getMessage(), ex);
					}
					return Status.OK_STATUS;
				}
			};
			// The root rule keeps other workspace jobs from changing resources while the job runs.
			// schedule followed by join makes the asynchronous job a blocking step.
			initProjectJob.setRule(wksp.getRoot());
			initProjectJob.schedule();
			initProjectJob.join();
			if (!initProjectJob.getResult().isOK()) {
				// The only error status this job returns carries the caught Exception, so the cast
				// holds. The rethrown exception ends perform.
				throw (Exception) initProjectJob.getResult().getException();
			}

			final File packageFile = new File(packageLocation);
			// Only an existing regular file is accepted. A missing path or a directory reaches the
			// else branch and throws.
			if (packageFile.exists() && !packageFile.isDirectory()) {

				// Local class, so perform can read the job's UnzipResult after join returns.
				class UnzipPackageJob extends WorkspaceJob {

					UnzipResult packageRes = null;

					public UnzipPackageJob() {
						super("Unzip package");
						setRule(wksp.getRoot());
					}

					@Override
					public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
						try {

							// Extracts into the project's location on disk. The refresh that
							// follows makes the workspace see the new files, which quickAnalyze
							// needs because it looks them up with findMember.
							final File f = new File(p.getLocationURI());
							packageRes = unzip(f.getAbsolutePath(), packageFile, false);
							logger.debug("unzipped {}", packageFile);

							p.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

							packageRes.quickAnalyze(p);

						} catch (final Exception ex) {
							return new Status(IStatus.ERROR, "com.zenriza.ui.build",
									"Failed to unzip package " + packageFile, ex);
						} 
						return Status.OK_STATUS;
					}
				}
				final UnzipPackageJob unzipPackage = new UnzipPackageJob();
				unzipPackage.schedule();
				unzipPackage.join();

				if (!unzipPackage.getResult().isOK()) {
					throw (Exception) unzipPackage.getResult().getException();
				}

				// Waits for builds and mapping jobs set off by the refresh before the original
				// models are registered.
				Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, new NullProgressMonitor());
				Job.getJobManager().join("MAPPING_BUILD_JOB_FAMILY",  new NullProgressMonitor());

				// Maps each model id read by quickAnalyze to a URI built from its workspace path.
				// For example, source entry "___internal___/__src/m/a.proc" is extracted as
				// "m/a.proc", and if its root has id="X", X maps to the URI of /___patch/m/a.proc.
				final Map<String, URI> originalModels = new HashMap<String, URI>();
				for (final String relPath : unzipPackage.packageRes.resourcesRelativePaths) {
					final IResource r = p.findMember(relPath);
					originalModels.put(unzipPackage.packageRes.resourcesRelativePathsId.get(relPath),
							URIUtils.convertIPathToEMFURI2(r.getFullPath()));
				}

				// Registers the original models with the cache service as a job under the
				// workspace root rule, joined before the patch step.
				final WorkspaceJob enableOriginalJob = new WorkspaceJob("") {
					@Override
					public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
						cacheService.enableResources(originalModels);
						return Status.OK_STATUS;
					}
				};
				enableOriginalJob.setRule(wksp.getRoot());
				enableOriginalJob.schedule();
				enableOriginalJob.join();

				// Unlike the joins above, an interruption here is logged and the thread's
				// interrupt flag is restored instead of being thrown, so the patch step still
				// runs.
				try {
					Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, new NullProgressMonitor());
				} catch (final InterruptedException ex) {
					Thread.currentThread().interrupt();
					logger.debug("exception", ex);
				} catch (final Exception ex) {
					logger.debug("exception", ex);
				}
				try {
					Job.getJobManager().join("MAPPING_BUILD_JOB_FAMILY", new NullProgressMonitor());
				} catch (final InterruptedException ex) {
					Thread.currentThread().interrupt();
					logger.debug("exception", ex);
				} catch (final Exception ex) {
					logger.debug("exception", ex);
				}

				// Patch models go into a "__patch" folder inside the same project, so they get
				// workspace paths of their own beside the originals.
				final IFolder patchFolder = p.getFolder("__patch");
				final PatchWkpsJob patchJob = new PatchWkpsJob(patchFolder);
				patchJob.setRule(wksp.getRoot());
				patchJob.schedule();
				patchJob.join();
				// A non-Exception Throwable is wrapped, so perform always throws an Exception on
				// failure.
				if (!patchJob.getResult().isOK()) {
					final Throwable t = patchJob.getResult().getException();
					if (t instanceof Exception) {
						throw (Exception) t;
					} else {
						throw new Exception(t.getMessage(), t);
					}
				}

				Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, new NullProgressMonitor());
				Job.getJobManager().join("MAPPING_BUILD_JOB_FAMILY",  new NullProgressMonitor());

				final Map<String, URI> patchModelURIs = new HashMap<String, URI>();

				// Runs after the patch job's refresh. Patch paths were recorded with a "__patch/"
				// prefix, so findMember on the project resolves them.
				patchJob.patchRes.quickAnalyze(p);

				for (final String s : patchJob.patchRes.resourcesRelativePaths) {
					// Removes the "__patch" prefix but keeps the slash. For example,
					// "__patch/m/x.md" becomes "/m/x.md", which findMember on the folder reads
					// relative to that folder.
					final IResource r = patchFolder.findMember(s.substring("__patch".length()));
					patchModelURIs.put(patchJob.patchRes.resourcesRelativePathsId.get(s),
							URIUtils.convertIPathToEMFURI2(r.getFullPath()));
				}

				patchFolder.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

				logger.debug("Enabling Patched resources {}", patchModelURIs);
				// Registers the patch model URIs with the cache service, after the originals were
				// registered and the builds have finished.
				final WorkspaceJob temporisationJob = new WorkspaceJob("Temporisation job") {
					@Override
					public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
						cacheService.enableResources(patchModelURIs);
						logger.debug("Enabled patch model in workspace ");
						return Status.OK_STATUS;
					}
				};
				temporisationJob.setRule(wksp.getRoot());
				temporisationJob.schedule();
				temporisationJob.join();

				Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, new NullProgressMonitor());
				Job.getJobManager().join("MAPPING_BUILD_JOB_FAMILY", new NullProgressMonitor());

				// Turns auto-build on so the workspace builds the combined models. The joins below
				// wait for that build before any process id is looked up.
				final IWorkspaceDescription description = wksp.getDescription();
				logger.debug("Enabled auto-build");
				description.setAutoBuilding(true);
				wksp.setDescription(description);

				Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, new NullProgressMonitor());
				Job.getJobManager().join("MAPPING_BUILD_JOB_FAMILY", new NullProgressMonitor());

				logger.debug("Joined mapping build");

				// Builds the "package.multiProc.paths" value by appending "<local file
				// path>|<absolute workspace path>;" for each process id. Every entry, the last
				// included, ends with ";".
				final StringBuilder paths = new StringBuilder();
				for (final String altProcId : unzipPackage.packageRes.processesId) {
					// If the id is not found and ends with "-proc", the id without that
					// 5-character suffix is tried; for example, "abc-proc" becomes "abc". If the
					// shorter id resolves, the error reports an unbuilt mapping. Otherwise the
					// not-found error is thrown.
					URI uri = cacheService.findResourceURIByFileId(altProcId);
					if (uri == null) {
						if (altProcId.endsWith("-proc")) {
							uri = cacheService.findResourceURIByFileId(altProcId.substring(0,
									altProcId.length() - "-proc".length()));
							if (uri != null) {
								throw new Exception("The package contains a delivery based on the Mapping id="
										+ altProcId.substring(0, altProcId.length() - 5)
										+ " which does not seem to be built");
							}
						}
						throw new Exception("Unable to find the process id=" + altProcId + " in the workspace");
	
					}
	
					// The URI is expected to resolve to a workspace file, since the result is cast
					// to IFile.
					final IFile r = (IFile) wksp.getRoot().findMember(URIUtils.toPath(uri));
	
					// FileLocator.resolve turns the location URL into a local URL, and only its
					// path part is appended.
					paths.append(FileLocator.resolve(r.getLocationURI().toURL()).getFile());
					paths.append("|");
					paths.append(r.getFullPath().makeAbsolute().toString());
	
					paths.append(";");
				}
	
				final Map<String, String> options = new HashMap<String, String>();
			
				final File outputPackageFile = new File(outputPackage);
				
				// Takes the file name after the last separator, then cuts it at the first dot. For
				// example, "/out/my.patched.pck" gives "my" and the output name "my.pck", while
				// "/out/result" gives "result".
				String confName = outputPackageFile.getAbsolutePath()
								.substring(outputPackageFile.getAbsolutePath().lastIndexOf(File.separator) + 1);
				if (confName.contains(".")) {
					confName = confName.substring(0, confName.indexOf("."));
				}
				
				options.put("com.zenriza.launchers.configurations.packageOutputName", confName + ".pck");
				options.put("com.zenriza.launchers.configurations.packageOutputConfName", confName);
				options.put("package.multiProc.paths", paths.toString());
				options.put("package.multiProc.generateDocumentation", unzipPackage.packageRes.containsDocumentation + "");
				options.put("package.includeSources", "true");
				options.put("package.multiProc.packageId", unzipPackage.packageRes.packageId);
	
				// Creates the parent folder if needed. The "packageOutputFolder" option is set to
				// that parent.
				outputPackageFile.getParentFile().mkdirs();
				
				options.put("com.zenriza.launchers.configurations.packageOutputFolder", outputPackageFile.getParentFile().getAbsolutePath());
				logger.debug("created outputFolder {}", outputPackageFile.getParentFile());
	
				final IEvaluationConfigurationService evalService = E4InjectorHelper
						.getService(IEvaluationConfigurationService.class);
	
				// The evaluation configuration is switched to the package's configuration only for
				// the Ant run. The finally block puts back the previous name even when the run
				// throws.
				final String previousConfName = evalService.getCurrentConfigurationName();
				try {
					// Skipped when no .deliv file gave a non-empty configurationCode, in which
					// case the current configuration stays in force.
					if (unzipPackage.packageRes.conf != null && !unzipPackage.packageRes.conf.isEmpty()) {
						evalService.setCurrentConfigurationName(unzipPackage.packageRes.conf, false);
					}
	
					final ExecuteAnt ant = new ExecuteAnt(null);
					// Runs the "package.multiProc" target with the options built above. Its status
					// becomes perform's result, which execute reports.
					final IStatus res = ant.run("package.multiProc",
							IGenerationService.EnvironmentInitializer.of(options, null), debug ? LoggingConfigurationHelper
									.createLoggingConfiguration(loggingConfigurationFactory, out, err) : null);
					logger.debug("executed Package Generation Job");
	
					return res;
				} finally {
					evalService.setCurrentConfigurationName(previousConfName, false);
				}
			} else {
				throw new Exception("The specified package " + packageLocation + " is not a file");
			}

		} finally {
			// Restores the auto-build setting captured at the start, whether the patch succeeded
			// or failed. A failure to restore it is printed to err, so it does not replace an
			// exception already in flight.
			final IWorkspaceDescription description = wksp.getDescription();
			if (description.isAutoBuilding() != autobuildEnabled) {
				description.setAutoBuilding(autobuildEnabled);
				try {
					wksp.setDescription(description);
				} catch (final Exception ex) {
					ex.printStackTrace(err);
				}
			}

		}
	}

	// Creates the "__patch" folder, checks the patch file, extracts only its model entries into
	// the folder and refreshes the project. perform reads patchRes after join, and any failure is
	// returned as an ERROR status wrapping the cause.
	private class PatchWkpsJob extends WorkspaceJob {

		private IFolder patchFolder;

		private UnzipResult patchRes;

		public PatchWkpsJob(final IFolder patchFolder) {
			super("Patch Workspace Job");
			this.patchFolder = patchFolder;
		}

		@Override
		public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
			try {
				try {
					// Forced, local creation of the folder. An exception here is rethrown with the
					// folder named in the message.
					patchFolder.create(true, true, new NullProgressMonitor());
				} catch (final Exception ex) {
					throw new Exception("Failed to create folder " + patchFolder, ex);
				}
				logger.debug("created folder /__patch");

				final File patchFile = new File(patchLocation);
				if (!patchFile.exists() || !patchFile.isFile()) {
					throw new Exception("The specified patch " + patchLocation + " is not a file");
				}

				try {
					final File f = new File(patchFolder.getLocationURI());
					patchRes = unzip(f.getAbsolutePath(), patchFile, true);
					logger.debug("Unzipped patch {}", patchFile);
				} catch (final Exception ex) {
					throw new Exception("Failed to unzip patch " + patchFile, ex);
				}

				// The refresh lets the workspace see the extracted files before perform resolves
				// them with findMember.
				patchFolder.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

			} catch (final Exception ex) {
				return new Status(IStatus.ERROR, "com.zenriza.ui.build", "Patch worksapce operation failed",
						ex);
			}
			return Status.OK_STATUS;
		}
	}

	// Collects what unzip extracted and what quickAnalyze reads from it. Model paths are relative
	// to the project and map to their model ids. conf and packageId come from the first .deliv
	// file that supplies each one, and processesId drops duplicate ids.
	class UnzipResult {

		List<String> delivRelativePaths = new ArrayList<String>();
		List<String> resourcesRelativePaths = new ArrayList<String>();

		Map<String, String> resourcesRelativePathsId = new HashMap<String, String>();

		Set<String> processesId = new HashSet<String>();

		boolean containsDocumentation;
		
		String conf;
		String packageId;

		/**
		 * Reads .deliv files first, then each model file. Each parse stops at the first useful
		 * element, because the handler throws ProcessedException there.
		 */
		public void quickAnalyze(final IProject p) throws Exception {
			for (final String f : delivRelativePaths) {
				final IResource r = p.findMember(f);

				InputStream is = null;
				DeliveryIdExtractorHandler handler = new DeliveryIdExtractorHandler();
				try {
					final SAXParser parser = parserFactory.newSAXParser();
					final XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(handler);
					
					// The stream is assigned inside the call so the finally block can close it
					// even if parsing fails.
					reader.parse(new InputSource(is = ((IFile) r).getContents()));

				} catch (final ProcessedException ex) {
					logger.debug("exception while parsing", ex);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (final IOException e) {
							logger.warn("exception while close", e);
						}
					}
					// Done in finally so values read before the stop exception are kept. This also
					// runs when another exception ends the parse, and that exception is then
					// thrown on. A .deliv file with no "deliv:delivery" element adds nothing.
					if (handler.processId != null) {
						processesId.add(handler.processId);
					}
					if (conf == null) {
						conf = handler.conf;
					}
					if (packageId == null) {
						packageId = handler.packageId;
					}
				}
			}
			for (final String f : resourcesRelativePaths) {
				
				final IResource r = p.findMember(f);

				InputStream is = null;
				IdExtractorHandler handler = new IdExtractorHandler();
				
				try {
					final SAXParser parser = parserFactory.newSAXParser();
					final XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(handler);

					reader.parse(new InputSource(is = ((IFile) r).getContents()));

				} catch (final ProcessedException ex) {
					logger.warn("exception", ex);
				} catch (final Exception t) {
					logger.warn("exception", t);
					throw t;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (final IOException e) {
							logger.warn("exception while close", e);
						}
					}
				}

				// Every extracted model must carry an id on its root element, otherwise the whole
				// analysis fails and names the file.
				if (handler.modelId == null) {
					throw new Exception("Unable to find Id in model " + f);
				}
				resourcesRelativePathsId.put(f, handler.modelId);
			}
		}
	}

	// Reads processId, configurationCode and packageId from the first element whose qualified name
	// is "deliv:delivery", then throws ProcessedException to end the parse. The match uses the
	// prefix as written, so the same element under another prefix is not recognised. The other
	// callbacks do nothing.
	private class DeliveryIdExtractorHandler implements ContentHandler {
		
		String processId;
		String conf;
		String packageId;
		
		@Override
		public void setDocumentLocator(final Locator locator) {

		}

		@Override
		public void startDocument() throws SAXException {

		}

		@Override
		public void endDocument() throws SAXException {

		}

		@Override
		public void startPrefixMapping(final String prefix, final String uri) throws SAXException {

		}

		@Override
		public void endPrefixMapping(final String prefix) throws SAXException {

		}

		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes atts)
				throws SAXException {
			if (qName.equals("deliv:delivery")) {
				processId = atts.getValue("processId");
				conf = atts.getValue("configurationCode");
				packageId = atts.getValue("packageId");
				throw new ProcessedException();
			}

		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {

		}

		@Override
		public void characters(final char[] ch, final int start, final int length) throws SAXException {

		}

		@Override
		public void ignorableWhitespace(final char[] ch, final int start, final int length) throws SAXException {

		}

		@Override
		public void processingInstruction(final String target, final String data) throws SAXException {

		}

		@Override
		public void skippedEntity(final String name) throws SAXException {

		}

	}
	
	/**
	 * Thrown by the handlers to stop parsing once the wanted attributes have been read.
	 */
	class ProcessedException extends SAXException {

	}

	// Takes the id attribute of the root element, which is the first startElement call, then stops
	// the parse. modelId stays null if the root has no id, and quickAnalyze turns that into an
	// error.
	private class IdExtractorHandler implements ContentHandler {

		String modelId;

		@Override
		public void setDocumentLocator(final Locator locator) {

		}

		@Override
		public void startDocument() throws SAXException {

		}

		@Override
		public void endDocument() throws SAXException {

		}

		@Override
		public void startPrefixMapping(final String prefix, final String uri) throws SAXException {

		}

		@Override
		public void endPrefixMapping(final String prefix) throws SAXException {

		}

		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes atts)
				throws SAXException {
			modelId = atts.getValue("id");
			throw new ProcessedException();

		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {

		}

		@Override
		public void characters(final char[] ch, final int start, final int length) throws SAXException {

		}

		@Override
		public void ignorableWhitespace(final char[] ch, final int start, final int length) throws SAXException {

		}

		@Override
		public void processingInstruction(final String target, final String data) throws SAXException {

		}

		@Override
		public void skippedEntity(final String name) throws SAXException {

		}

	}

	// Extracts the entries that matter into outputFolder and records them in an UnzipResult.
	// isPatch selects which entries are kept and how their paths are recorded.
	private UnzipResult unzip(final String outputFolder, final File packageFile, final boolean isPatch)
			throws Exception {
		boolean packageContainsSources = false;

		final UnzipResult res = new UnzipResult();

		// One buffer is reused for every copied entry.
		byte[] buffer = new byte[1024];

		File folder = new File(outputFolder);
		if (!folder.exists()) {
			folder.mkdir();
		}
		// Canonical folder path with a trailing separator, which every extracted file must start
		// with. The separator keeps a sibling such as "/ws/abc2" from passing as inside "/ws/abc".
		final String folderPath = folder.getCanonicalPath() + File.separator;

		try (final ZipSecureFile zipFile = new ZipSecureFile(packageFile)) {
			Enumeration<? extends ZipArchiveEntry> entries = zipFile.getEntries();
			while (entries.hasMoreElements()) {
				ZipArchiveEntry ze = entries.nextElement();

				// Directory entries are skipped, because the parent folders of each written file
				// are created below.
				if (!ze.isDirectory()) {
					String fileName = ze.getName();

					try (ZipArchiveThresholdInputStream inputStream = zipFile.getInputStream(ze)) {
						boolean proceed = false;

						// Patch archives keep only .md, .tech, .proc and .map entries. Each is
						// written at its own path inside the patch folder but recorded as
						// "__patch/<name>", which is its path relative to the project.
						if (isPatch) {
							if (fileName.endsWith(".md")
									|| fileName.endsWith(".tech")
									|| fileName.endsWith(".proc")
									|| fileName.endsWith(".map")) {
								proceed = true;
								res.resourcesRelativePaths.add("__patch/" + fileName);
							}
						} else {
							// In a package, .deliv entries are written as they are. Models under
							// "___internal___/__src/" lose that prefix, so
							// "___internal___/__src/m/a.proc" becomes "m/a.proc". Entries under
							// "___internal___/doc/" only set the documentation flag and are not
							// written.
							if (fileName.endsWith(".deliv")) {
								proceed = true;
								res.delivRelativePaths.add(fileName);
							} else if (fileName.startsWith("___internal___/__src/")) {
								if (fileName.endsWith(".md")
										|| fileName.endsWith(".tech")
										|| fileName.endsWith(".proc")
										|| fileName.endsWith(".map")) {
									packageContainsSources = true;
									proceed = true;
									fileName = fileName.substring("___internal___/__src/".length());
									res.resourcesRelativePaths.add(fileName);
								}
							} else if (fileName.startsWith("___internal___/doc/")) {
								res.containsDocumentation = true;
							}
						}

						if (proceed) {
							final File newFile = new File(outputFolder + File.separator + fileName);
							// An entry such as "../x" whose canonical path falls outside the
							// folder throws, which ends the whole extraction.
							if (!newFile.getCanonicalPath().startsWith(folderPath)) {
								throw new IOException("Entry " + ze.getName() + " is outside of the target folder");
							}
							newFile.getParentFile().mkdirs();

							try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(newFile))) {
								int len;
								while ((len = inputStream.read(buffer)) > 0) {
									fos.write(buffer, 0, len);
								}
							}
						}

					}

				}
			}
		}

		// A package with no source model entries is rejected after extraction, with the message
		// that it cannot be patched. Patch archives are not held to this rule.
		if ((!isPatch) && (!packageContainsSources)) {
			throw new Exception("The package does not contains its sources. It cannot be patched");
		}

		return res;
	}

	@Override
	public String getName() {
		// execute strips this name from the start of each line, so it must match the text the line
		// begins with.
		return "patch";
	}

	@Override
	public String getShortDescription() {
		return "Patch a package from a zip file containing torrimex models.";
	}

	@Override
	public String getUsage() {
		return getName()
				+ " <packageFullPath> <patchFullPath.zip> [-outputFolder <folder>] [-outputSuffix <suffix>] [-debug <debug>]";
	}

	// Rebuilds a command line from the arguments and runs it with System.out and System.err.
	// Arguments starting with "-" are appended as they are and the others are wrapped in double
	// quotes. For example, ("-package", "/a b.pck") gives: patch -package "/a b.pck".
	public void patch(final String... params) {
		final StringBuilder command = new StringBuilder();
		command.append(getName() + " ");
		for (final String s : params) {
			if (s.startsWith("-")) {
				command.append(s + " ");
			} else {
				command.append("\"" + s + "\" ");
			}
		}
		execute(command.toString(), System.out, System.err);
	}

}
