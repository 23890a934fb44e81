/*
 * Restores a set of workspace files to their newest local history state inside a user-visible
 * workspace job. The job turns autobuild off, restores each file, and in a finally block puts back
 * the setting that setWorkspaceAutoBuild reported as previous, so autobuild stays off while the
 * files are written. Because the job's rule is the workspace root, it does not run at the same
 * time as other jobs holding workspace rules.
 */
package com.zenriza.ui.custom.out;

import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.internal.localstore.IHistoryStore;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class HistoryRestorationHelper {
	
	private static Logger logger = LogManager.getLogger(HistoryRestorationHelper.class);
	
	private HistoryRestorationHelper() {
	}

	/**
	 * Set the workspace autobuild policy
	 * 
	 * @param isAutoBuild the autobuild policy to set
	 * @return the previous autobuild policy
	 */
	public static boolean setWorkspaceAutoBuild(boolean isAutoBuild) {
		try {
			IWorkspace ws = ResourcesPlugin.getWorkspace();
			IWorkspaceDescription description = ws.getDescription();
			if (isAutoBuild != description.isAutoBuilding()) {
				description.setAutoBuilding(isAutoBuild);
				ws.setDescription(description);
				// After the change the description holds the new setting, so its negation is the
				// previous one: with autobuild on and false requested, it sets false and returns
				// true.
				return !description.isAutoBuilding();
			}
			return description.isAutoBuilding();
		} catch (Exception ex) {
			logger.error("unexpected",ex);
			// On failure it returns false, which the restore job then treats as the setting to put
			// back.
			return false;
		}
	}

	public static void scheduleRestoreFromHistory(final String jobname, final Collection<IFile> modifiedResource,
			final Logger log) {

		Job job = new CustomInternalWorksapceJob(jobname, new Runnable() {
			@Override
			public void run() {
				boolean autoBuild = HistoryRestorationHelper.setWorkspaceAutoBuild(false);
				try {
					restoreFilesFromHistory(modifiedResource, log);
				} finally {
					HistoryRestorationHelper.setWorkspaceAutoBuild(autoBuild);
				}
			}
		});
		job.setUser(true);
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	private static void restoreFilesFromHistory(Collection<IFile> modifiedFiles, Logger log) {
		IHistoryStore hs = ((Workspace)ResourcesPlugin.getWorkspace()).getFileSystemManager().getHistoryStore();
		for(IFile f : modifiedFiles) {
			IPath p = f.getFullPath();
			IFileState[] states = hs.getStates(p, new NullProgressMonitor());
			IFileState lastState = null;
			// Keeps the state with the greatest modification time; when times are equal, the
			// earlier state in the array wins.
			for(IFileState s : states) {
				if(lastState==null)
					lastState = s;
				else if(lastState.getModificationTime()<s.getModificationTime()) {
					lastState = s;
				}
			}
			// A file with no history states is left untouched.
			if(lastState==null)
				continue;
			try {
				// KEEP_HISTORY adds the current contents to local history before overwriting, so
				// the restore can itself be reverted. FORCE writes even if the resource is out of
				// sync with the file system. A failure is logged and the loop moves on to the next
				// file.
				f.setContents(lastState, IFile.KEEP_HISTORY | IFile.FORCE, new NullProgressMonitor());
			} catch (CoreException e) {
				log.error("Failed to undo refactor on {}", f.getFullPath(), e);
			}
		}
		
	}

}
