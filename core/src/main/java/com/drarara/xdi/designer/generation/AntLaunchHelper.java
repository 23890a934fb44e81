/*
 * Builds the Ant property map that runs the package.multiProc target for a "Package" launch
 * configuration. createAntTaskOptions first resolves the package file through
 * extractOutputFilePath, then collects the process list through createProcessPaths.
 * createProcessPaths uses appendPath to check each process file and add it to the list. Every
 * failure along the way (missing folder, process, model cache or process list) is raised as a
 * CoreException built by error, which stops the launch before Ant runs.
 */
package com.drarara.xdi.designer.generation;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.core.utils.URIUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.emf.common.util.URI;

/**
 * Options of the package.multiProc target from a "Package" launch configuration.
 */
public final class AntLaunchHelper {

	/**
	 * Prefix of every launch configuration attribute read here; the attribute name is appended to
	 * it, as in ATTRIBUTES + "outputFolder".
	 */
	private static final String ATTRIBUTES = "com.zenriza.launchers.attributes.";

	/**
	 * Plug-in id placed in the error statuses built by error.
	 */
	private static final String PLUGIN_ID = "com.drarara.xdi.designer.core";

	private AntLaunchHelper() {
	}

	/**
	 * @return the Ant options building the package of the configuration's processes
	 * @throws CoreException when a process or the output folder cannot be found
	 */
	public static Map<String, String> createAntTaskOptions(ILaunchConfiguration configuration) throws CoreException {
		// Resolved before any option is stored, so a missing workspace output folder fails the
		// call without building a partial map.
		File outputFile = extractOutputFilePath(configuration);
		Map<String, String> options = new HashMap<>();
		options.put(AntProperties.PACKAGE_OUTPUT_CONF_NAME.getPropertyName(), configuration.getName());
		options.put(AntProperties.PACKAGE_OUTPUT_NAME.getPropertyName(), outputFile.getName());
		// Never null: extractOutputFilePath always builds the file as a child of a folder.
		options.put(AntProperties.PACKAGE_OUTPUT_FOLDER.getPropertyName(), outputFile.getParent());
		options.put(AntProperties.PACKAGE_PROCESS_PATHS.getPropertyName(), createProcessPaths(configuration));
		// Documentation is generated unless the configuration explicitly stores false.
		options.put(AntProperties.PACKAGE_GENERATE_DOCUMENTATION.getPropertyName(),
				String.valueOf(configuration.getAttribute(ATTRIBUTES + "hasDocumentation", true)));
		options.put(AntProperties.PACKAGE_INCLUDE_SOURCES.getPropertyName(), "true");
		options.put(AntProperties.PACKAGE_ID.getPropertyName(), configuration.getName());
		return options;
	}

	/**
	 * The package file: "&lt;configuration name&gt;.pck" in the output folder, a workspace path in
	 * "workspace" output mode, else a file system path; without an output folder, the "packages"
	 * folder of the workspace location.
	 */
	public static File extractOutputFilePath(ILaunchConfiguration configuration) throws CoreException {
		// The workspace root serves both the default folder and the lookup of workspace-relative
		// folders.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		String outputFolder = configuration.getAttribute(ATTRIBUTES + "outputFolder", "");
		File folder;
		// An unset attribute reads as "", so an absent output folder and an empty one both fall
		// back to "packages".
		if (outputFolder.isEmpty()) {
			folder = new File(root.getLocation().toFile(), "packages");
		} else if ("workspace".equals(configuration.getAttribute(ATTRIBUTES + "outputMode", ""))) {
			// findMember returns null when no resource exists at that workspace path, which leads
			// to the error below.
			IResource resource = root.findMember(outputFolder);
			if (resource == null || resource.getLocation() == null) {
				throw error("The output folder " + outputFolder + " is not in the workspace");
			}
			folder = resource.getLocation().toFile();
		} else {
			folder = new File(outputFolder);
		}
		// For example, configuration "app" with file-system output folder "/tmp/out" gives
		// /tmp/out/app.pck.
		return new File(folder, configuration.getName() + ".pck");
	}

	/**
	 * "fileSystemPath|workspacePath;" for each process of the configuration, found by id (or, in
	 * older configurations, by workspace path).
	 */
	@SuppressWarnings("unchecked")
	private static String createProcessPaths(ILaunchConfiguration configuration) throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		StringBuilder paths = new StringBuilder();
		// Ids take precedence; the path list below is read only when this id list is empty.
		List<String> ids = configuration.getAttribute(ATTRIBUTES + "processListId", Collections.EMPTY_LIST);
		if (!ids.isEmpty()) {
			// The cache is needed only to map ids to resource URIs, so it is looked up only when
			// ids are present.
			ICacheService cache = E4InjectorHelper.getService(ICacheService.class);
			if (cache == null) {
				throw error("The model cache is not available");
			}
			for (String id : ids) {
				URI uri = cache.findResourceURIByFileId(id);
				if (uri == null) {
					throw error("Unable to find the process id=" + id + " in the workspace");
				}
				// The resource URI found in the cache is turned into a workspace path, and that
				// file is checked and appended like any other process.
				appendPath(paths, root.getFile(URIUtils.toPath(uri)));
			}
		} else {
			// The attribute comes back as a raw List, hence the unchecked cast and the suppressed
			// warning on the method.
			for (String path : (List<String>) configuration.getAttribute(ATTRIBUTES + "processList",
					Collections.EMPTY_LIST)) {
				appendPath(paths, root.getFile(new Path(path)));
			}
		}
		// Both lists empty means no process was appended; the same process listed twice is
		// appended twice.
		if (paths.length() == 0) {
			throw error("The configuration " + configuration.getName() + " has no process");
		}
		return paths.toString();
	}

	/**
	 * Appends one entry with its trailing ';', e.g. /ws/proj/a.proc in the file system and
	 * /proj/a.proc in the workspace gives "/ws/proj/a.proc|/proj/a.proc;".
	 */
	private static void appendPath(StringBuilder paths, IFile file) throws CoreException {
		if (!file.exists() || file.getLocation() == null) {
			throw error("The process " + file.getFullPath() + " does not exist");
		}
		paths.append(file.getLocation().toOSString()).append('|').append(file.getFullPath().makeAbsolute())
				.append(';');
	}

	/**
	 * Returns rather than throws, so callers write "throw error(...)" and the compiler sees the
	 * throw.
	 */
	private static CoreException error(String message) {
		return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}
}
