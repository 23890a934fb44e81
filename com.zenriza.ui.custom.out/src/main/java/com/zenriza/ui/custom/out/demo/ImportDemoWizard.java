/*
 * Import wizard that copies a folder of files from a plugin bundle into a new workspace project.
 * Its single page checks the typed project name against existing projects and writes the shared
 * fields projectName and showProject. performFinish reads those fields and runs a WorkspaceJob.
 * The job creates and opens the project, tries to set a nature and a comment, copies the bundle
 * files, and deletes the project when the import fails. performFinish waits for the job, then on
 * success may open a help page and hides the intro view.
 */
package com.zenriza.ui.custom.out.demo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class ImportDemoWizard extends Wizard implements IImportWizard {

	/**
	 * performFinish appends the default project name, minus any "Demonstration - " prefix and
	 * lowercased, so "Demonstration - Charts" opens
	 * "com.zenriza.ui.help.redirects/components/charts".
	 */
	public static final String SAMPLES_BASE_URL = "com.zenriza.ui.help.redirects/components/";

	private String relativePath;
	private Bundle bundle;
	IWorkspaceRoot root;
	/**
	 * Starts as the default name and is changed by the page listener only when the typed name is
	 * free, so it always holds the last name that passed the check.
	 */
	String projectName;
	private String defaultPojectName;
	/**
	 * Starts true to match the checkbox, which is created already selected.
	 */
	boolean showProject = true;


	public ImportDemoWizard(String bundleRelativePathProjectFolder, Bundle bundle, String defaultPojectName) {
		this.relativePath = bundleRelativePathProjectFolder;
		this.bundle = bundle;
		this.projectName = defaultPojectName;
		this.defaultPojectName = defaultPojectName;
		root = ResourcesPlugin.getWorkspace().getRoot();
	}


	@Override
	public void addPages() {
		WizardPage page = new WizardPage(Messages.ImportDemoWizard_1) {

			@Override
			public boolean isPageComplete() {
				if (this.getErrorMessage() == null)
					return true;

				return false;
			}
			
			@Override
			public void createControl(Composite parent) {
				Composite main = new Composite(parent, SWT.NONE);
				
				main.setLayout(new GridLayout(2, false));
				
				Label label = new Label(main, SWT.NONE);
				label.setLayoutData(new GridData());
				label.setText(Messages.ImportDemoWizard_2);
				
				Text name = new Text(main, SWT.BORDER);
				name.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
				name.setText(projectName);
				
				name.addModifyListener(new ModifyListener() {
					
					@Override
					public void modifyText(ModifyEvent e) {
						// getProject returns a handle for any name, so exists() is the real test
						// for a clash.
						IProject project = root.getProject(((Text) e.widget).getText());
						if (project != null && project.exists()) {
							setErrorMessage(Messages.ImportDemoWizard_3);
						} else {
							setErrorMessage(null);
							projectName = ((Text) e.widget).getText();
						}
						// Makes the container call isPageComplete again, so Finish follows the new
						// error state.
						getWizard().getContainer().updateButtons();
					}
				});
				
				
				Button show = new Button(main, SWT.CHECK);
				show.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
				show.setText(Messages.ImportDemoWizard_4); 
				show.setSelection(true);
				
				show.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						showProject = ((Button) e.widget).getSelection();
					}
				});
				
				this.setControl(main);
				
				// The name text was set before the listener was added, so no modify event fires
				// for the default name; it is checked here instead.
				IProject project = root.getProject(projectName);
				if (project != null && project.exists()) {
					setErrorMessage(Messages.ImportDemoWizard_5);
				} else {
					setErrorMessage(null);
				}
				
			}
		};

		page.setDescription(Messages.ImportDemoWizard_6);
		page.setTitle(Messages.ImportDemoWizard_7);
		addPage(page);
		
		
		
	}


	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public boolean performFinish() {
		// Resolved from projectName as left by the page, which is the last name that passed the
		// clash check.
		IProject project = root.getProject(projectName);

		WorkspaceJob job = new WorkspaceJob(Messages.ImportDemoWizard_8) { 
            public IStatus runInWorkspace(final IProgressMonitor monitor)  throws CoreException {
                SubMonitor sm = SubMonitor.convert(monitor, 1);

                try {
                    project.create(sm.newChild(1));
                    project.open(sm.newChild(1));
                    
                    try {
                    	IProjectDescription desc = project.getDescription();
                    	// Replaces the whole nature set and applies it only if validateNatureSet
                    	// accepts it. A failure here is swallowed, so the project is still created
                    	// without the nature.
                    	desc.setNatureIds(new String[] {"com.zenriza.ui.custom.out.nature.sample"}); //$NON-NLS-1$
                    	desc.setComment(defaultPojectName.replace("Demonstration - ", "")); //$NON-NLS-1$ //$NON-NLS-2$
                    	if (ResourcesPlugin.getWorkspace().validateNatureSet(desc.getNatureIds()).isOK())
                    		project.setDescription(desc, sm.newChild(1));
                    } catch (CoreException e) {
    					//ignore, unable to add nature to the example project
    				}
                    
                    project.setDefaultCharset("UTF-8");//$NON-NLS-1$

                    // Searches recursively for every entry under relativePath. The result is null
                    // when that folder is absent, which is handled after the loop.
                    Enumeration<URL> entries = bundle.findEntries("/" + relativePath , "*", true); //$NON-NLS-1$ //$NON-NLS-2$
                    while (entries != null && entries.hasMoreElements()) {
                    	URL url = entries.nextElement();
                    	// toFileURL gives a local file path, so isFile can drop directory entries
                    	// and keep only files.
                    	URL fileURL = FileLocator.toFileURL(url);
                    	
                    	File fd = new File(fileURL.getPath());
                    	if (!fd.isFile())
                    		continue;
                    	
                    	StringBuffer buffer = new StringBuffer();

                    	// The loop starts at index 3, which drops the leading empty part and the
                    	// first two segments. With relativePath "demos/charts", the entry
                    	// "/demos/charts/src/Main.java" becomes "/src/Main.java" in the project.
                    	String[] parts = url.getPath().split("/"); //$NON-NLS-1$
                    	boolean skip = false;
                    	for (int i = 3; i < parts.length; i++) {
                    		// If any kept segment starts with a dot, such as .git or .project, the
                    		// whole file is skipped.
                    		if (parts[i].startsWith(".")) { //$NON-NLS-1$
                    			skip = true;
                    			break;
                    		}
                    		buffer.append("/"); //$NON-NLS-1$
                    		buffer.append(parts[i]);
                    	}
                    	if (skip) {
                    		continue;
                    	}
                    	
                    	try {
                    		IFile file = project.getFile(new Path(buffer.toString()));

                    		// Writes through java.nio straight to the project's location on disk
                    		// rather than through the workspace API, which is why refreshLocal
                    		// runs at the end.
                    		java.nio.file.Path path = Paths.get(file.getLocationURI());

                    		Files.createDirectories(path.getParent());

                    		// Files.copy throws if the target already exists. The catch below then
                    		// skips that file and the loop goes on.
                    		try (InputStream in = url.openStream()) {
                    			Files.copy(in,
                    					path);
                    		}
                    	} catch (Exception e) {
                    		//ignore, just skip the file
                    	}
                    }

                    // A null result means the bundle has no such folder. The empty project is
                    // removed and an error status names the folder and the bundle.
                    if (entries == null) {
                    	try {
                    		project.delete(true, true, sm.newChild(1));
                    	} catch (CoreException exp) {
                    		// ignore
                    	}
                    	return new Status(IStatus.ERROR, "com.zenriza.ui.custom.out", String.format(Messages.ImportDemoWizard_0, relativePath, bundle.getSymbolicName())); //$NON-NLS-1$
                    }

                    project.refreshLocal(IFile.DEPTH_INFINITE, sm.newChild(1));
                } catch (Exception e) {
                    // Any other failure deletes the partly built project, if it exists, and the
                    // error status is returned.
                    e.printStackTrace();
                    if (project != null && project.exists())
                    {
                        try
                        {
                        	project.delete(true, true, sm.newChild(1));
                        }
                        catch (Exception exp) { /* Ignore it */}
                    }
                    return new Status(IStatus.ERROR, "com.zenriza.ui.custom.out", Messages.ImportDemoWizard_19, e); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
        };
        
        // Same scheduling rule as IndyJob, so the import does not overlap other jobs holding the
        // workspace root.
        job.setRule(root);
        
        job.schedule();

        
        try {
        	// Blocks the caller until the job ends, so the wizard can return the job's real
        	// outcome.
        	job.join();
        	boolean res = job.getResult().isOK();
        	if (res) {
 				if(showProject){
 					// Runs only after a successful import, and only if the checkbox was left
 					// selected.
 					PlatformUI.getWorkbench().getHelpSystem().displayHelp(SAMPLES_BASE_URL + defaultPojectName.replace("Demonstration - ", "").toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
				}

 				// On success the intro view is looked up and hidden.
 				IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.ui.internal.introview");
 				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view);
 				
  			}
        	return res;
			} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        // Reached only when the wait is interrupted. Returning false tells JFace to keep the
        // wizard open.
        return false;
	}
}
