/*
 * A new-file wizard page that ignores leading and trailing spaces in the entered file name. The
 * handle it creates uses the trimmed name, and validation checks that trimmed name against
 * workspace naming rules and existing files and folders.
 */
package com.zenriza.ui.custom.out.dialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class TrimmedWizardNewFileCreationPage extends WizardNewFileCreationPage {

	private IFile	fileHandle	= null;

	public TrimmedWizardNewFileCreationPage(String pageName, IStructuredSelection selection) {
		super (pageName, selection);
	}

	/**
	 * Only the last segment is trimmed: "folder/ a.txt " becomes "folder/a.txt". The handle is
	 * kept for validatePage.
	 */
	protected IFile createFileHandle(IPath filePath) {
		String last = filePath.lastSegment ();
		IPath p = filePath.removeLastSegments (1);

		p = p.append (last.trim());
		fileHandle = super.createFileHandle (p);
		return fileHandle;
	}

	public String getFileName() {

		if (getFileExtension() == null) {
			return super.getFileName ().trim();
		}

		// The extension text is removed, the rest trimmed, then the extension re-added: with
		// extension "txt", " report .txt" becomes " report ", then "report", then "report.txt".
		return super.getFileName ().replace ("." + getFileExtension(), "").trim() + "." + getFileExtension(); //$NON-NLS-1$ //$NON-NLS-2$

	}

	protected boolean validatePage() {

		// The extra checks run only when the standard validation has passed.
		boolean b = super.validatePage();

		if (b) {

			String resourceName = getFileName();

			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			IStatus result = workspace.validateName (resourceName, IResource.FILE);
			if (!result.isOK ()) {
				setErrorMessage (result.getMessage ());
				return false;
			}

			// The full path is the parent of the handle last built by createFileHandle plus the
			// trimmed name.
			result = workspace.validatePath (fileHandle.getFullPath().removeLastSegments (1).append (resourceName)
					.toString(), IResource.FILE);
			if (!result.isOK ()) {
				setErrorMessage (result.getMessage ());
				return false;
			}

			// Rejects the name if a file or a folder with it already exists in that parent.
			if ((workspace.getRoot().getFolder (
					fileHandle.getFullPath().removeLastSegments (1).append (resourceName)).exists ())
					|| (workspace.getRoot().getFile (
							fileHandle.getFullPath().removeLastSegments (1).append (resourceName)).exists ())) {
				setErrorMessage (NLS.bind (org.eclipse.ui.internal.ide.IDEWorkbenchMessages.ResourceGroup_nameExists, resourceName));

				return false;
			}
		}
		return b;
	}

}
