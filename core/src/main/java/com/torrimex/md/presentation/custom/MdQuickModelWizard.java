/*
 * New-file wizard that writes a metadata model holding one root node. The caller calls init,
 * optionally with a label key, and must call setDefaultTech before addPages, because addPages
 * reads the technology's name to propose the file name. On finish, the root node takes the level
 * name as its definition type and the file's base name as its name. It is then saved as XMI at the
 * chosen workspace path, and the new file is selected in the workbench.
 */
package com.torrimex.md.presentation.custom;

import com.torrimex.md.MdNode;
import com.torrimex.md.util.MdFactoryHelper;
import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Creates a metadata model file whose root node is of the first level of a technology.
 */
public class MdQuickModelWizard extends Wizard implements INewWizard {

	public static final String FILE_EXTENSION = "md";

	protected IWorkbench workbench;

	protected IStructuredSelection selection;

	/**
	 * Key of the wizard's label in the model editor's resources.
	 */
	protected String labelKey;

	protected String providingComponent;

	protected Tech defaultTech;

	/**
	 * Its name becomes the definition type of the root node made in performFinish.
	 */
	protected Level defaultLevel;

	protected WizardNewFileCreationPage newFilePage;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection, String labelKey) {
		init(workbench, selection);
		this.labelKey = labelKey;
	}

	/**
	 * @param providingComponent the symbolic name of the plug-in that provides the technology
	 * @param level the level of the root node made
	 * @param tech the technology of the model
	 */
	public void setDefaultTech(String providingComponent, Level level, Tech tech) {
		this.providingComponent = providingComponent;
		this.defaultLevel = level;
		this.defaultTech = tech;
	}

	@Override
	public void addPages() {
		newFilePage = new WizardNewFileCreationPage("newMdFile", selection);
		newFilePage.setTitle("New metadata model");
		newFilePage.setDescription("Choose the folder and the name of the new model file.");
		newFilePage.setFileExtension(FILE_EXTENSION);
		// Without a technology name no file name is proposed and the user types one; a technology
		// named Sales proposes Sales.md.
		if (defaultTech != null && defaultTech.getName() != null) {
			newFilePage.setFileName(defaultTech.getName() + "." + FILE_EXTENSION);
		}
		addPage(newFilePage);
	}

	@Override
	public boolean performFinish() {
		// The file handle is built from the folder and name chosen on the page; the file itself
		// does not exist until the save below.
		IFile file = ResourcesPlugin.getWorkspace().getRoot()
				.getFile(newFilePage.getContainerFullPath().append(newFilePage.getFileName()));
		// With no default level, the root's definition type is null.
		MdNode root = MdFactoryHelper.createMdNode(defaultLevel != null ? defaultLevel.getName() : null);
		// The root's name is the last path segment without its extension: /proj/models/sales.md
		// gives sales.
		root.setName(file.getFullPath().removeFileExtension().lastSegment());
		// A platform resource URI (encoded, because of the true flag) makes the save resolve the
		// path inside the workspace.
		Resource resource = new XMIResourceImpl(URI.createPlatformResourceURI(file.getFullPath().toString(), true));
		resource.getContents().add(root);
		try {
			// On any failure, the error is shown and false keeps the wizard open for another try.
			resource.save(Collections.emptyMap());
		} catch (Exception e) {
			MessageDialog.openError(getShell(), getWindowTitle(), e.getMessage());
			return false;
		}
		// Selecting the file needs an active window; without a workbench or a window this step is
		// skipped, but the finish still succeeds.
		if (workbench != null && workbench.getActiveWorkbenchWindow() != null) {
			BasicNewResourceWizard.selectAndReveal(file, workbench.getActiveWorkbenchWindow());
		}
		return true;
	}
}
