/*
 * Runs the package build for a launch configuration, then publishes and refreshes its output.
 * launch turns the configuration into Ant options, wraps them in an environment initializer and
 * hands the package.multiProc task to the injected task synchronizer. It also passes a callback
 * that ignores its arguments and calls handleRefreshAndPublication with the same configuration.
 * That step may PUT the output file to an analytics server and, for workspace output, refreshes
 * the owning project in a background job.
 */
package com.zenriza.ui.build.launchers.configurations;

import com.zenriza.ui.build.launchers.Messages;
import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.generation.AntLaunchHelper;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.ui.statushandlers.StatusManager;

public class PackageLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	/**
	 * Task identifier passed as the first argument of executeTask.
	 */
	private final static String BUILD_PACKAGE_MULTI = "package.multiProc";



	/**
	 * The upload comes first and the refresh second. Any exception, such as a missing output file
	 * or a rejected upload, is logged and shown to the user instead of thrown, and it also skips
	 * the refresh.
	 */
	private void handleRefreshAndPublication(ILaunchConfiguration configuration) {
		try {

			// Send the package to the configured analytics server.
			String analyticsURI = configuration.getAttribute("com.zenriza.launchers.attributes.analytics.http.url", (String)null);
			String analyticsUser = configuration.getAttribute("com.zenriza.launchers.attributes.analytics.http.user", (String)null);
			String analyticsPassword = configuration.getAttribute("com.zenriza.launchers.attributes.analytics.http.password", (String)null);
			// A null or empty URL turns the upload off. User and password are not checked here,
			// and a null password fails in the helper's constructor.
			if (analyticsURI!=null && !analyticsURI.isEmpty()) {
				File file = AntLaunchHelper.extractOutputFilePath(configuration);
				// The output path must name an existing regular file. A directory or a missing
				// path aborts with a message that ends in the absolute path.
				if (!file.exists() || !file.isFile()) {
					throw new Exception(Messages.PackageLaunchConfigurationDelegate_0+file.getAbsolutePath());
				}
				AnalyticsHttpHelper helper = new AnalyticsHttpHelper(analyticsURI,analyticsUser,analyticsPassword);
				helper.sendPackage(file);
			}
			
			// Refresh the project containing the output folder.
			String outMode = configuration.getAttribute("com.zenriza.launchers.attributes.outputMode", "");
			if ("workspace".equals(outMode)) { //$NON-NLS-1$
				String outputFolder = configuration.getAttribute("com.zenriza.launchers.attributes.outputFolder", "");
					// The folder attribute is resolved against the workspace root. If nothing
					// exists there, the method returns without refreshing.
					IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(outputFolder);
					if (resource == null) {
						return;
					}
					Job refreshJob = new Job("Refresh resource") {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							try {
								// Refreshes the whole project that contains the folder, to
								// infinite depth, not only the folder itself.
								resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
							} catch (CoreException e) {
								return new Status(IStatus.WARNING, getClass(), String.format("Failed to refresh %s ", resource), e);
							}
							return Status.OK_STATUS;
						}
					};
					// Marks the job as user-initiated so its progress is shown, and uses the
					// folder as its scheduling rule.
					refreshJob.setUser(true);
					refreshJob.setRule(resource);
					refreshJob.schedule();
			}
		} catch (Exception e) {
			StatusManager.getManager().handle(new Status(
					IStatus.ERROR, "com.zenriza.ui.build.launchers", Messages.PackageLaunchConfigurationDelegate_4, e),
					StatusManager.LOG | StatusManager.SHOW);
		}


	}


	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		try {
			Map<String, String> antOptions = AntLaunchHelper.createAntTaskOptions(configuration);

			IGenerationService.EnvironmentInitializer initializer = IGenerationService.EnvironmentInitializer.of(antOptions, null);
			IGenerationService.ITaskSynchronizer synchronizer = E4InjectorHelper.getService(IGenerationService.ITaskSynchronizer.class);
			synchronizer.executeTask(BUILD_PACKAGE_MULTI, null, initializer, (r,m) -> handleRefreshAndPublication(configuration));
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.zenriza.ui.build.launchers",Messages.PackageLaunchConfigurationDelegate_4, e));
		}
	}

}
