/*
 * Lets the user either pick one of several known runtime engines and open its resource in an
 * editor, or go through the inherited model-creation pages. The constructor resolves each engine's
 * provider file id to a resource URI through the cache service, and stores the engine in a map
 * keyed by that URI with the prefix removed. A non-empty list sets the flag that both addPages and
 * performFinish read to choose their branch. In the selection branch, the combo listener stores
 * the chosen engine, which makes the page complete and so enables Finish. performFinish then looks
 * up the URI again and opens it in the editor.
 */
package com.zenriza.ui.engine.view;

import com.zenriza.ui.engine.Messages;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.registry.RuntimeEngine;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.torrimex.md.presentation.custom.MdQuickModelWizard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class RuntimeWizard extends MdQuickModelWizard {

	/**
	 * Set only when the constructor gets a non-empty list; it picks which pages addPages builds
	 * and which finish path runs.
	 */
	private boolean isExistingRuntimeMetaData ;
	/**
	 * Keys are the combo's display names; engines whose URI lookup returns null are left out, and
	 * when two engines give the same name only the last one put is kept.
	 */
	Map<String , RuntimeEngine > runtimeMetadataMap = new HashMap<String, RuntimeEngine>();
	ComboViewer runtimeComboViewer;
	RuntimeEngine selectedRuntimeEngine;
	/**
	 * replaceAll removes every match of this prefix, so "platform:/resource/tech/a/b.md" becomes
	 * "a/b.md".
	 */
	private static String RESSOURCE_PATH = "platform:/resource/tech/" ;
	
	public RuntimeWizard (List<RuntimeEngine> runtimeList){
		// A null or empty list returns early with the flag still false, so addPages falls back to
		// the information page plus the inherited pages.
		if ( runtimeList == null || runtimeList.size() < 1){
			return ;
		}

		isExistingRuntimeMetaData = true ;
		for ( RuntimeEngine  runtimeEngine : runtimeList ){
			String fileId = runtimeEngine.getKey().getProviderFileID();
			URI uri = E4InjectorHelper.getService(ICacheService.class)
					.findResourceURIByFileId(fileId);
			if ( uri != null ){
				String runtimeMdName = uri.toString().replaceAll(RESSOURCE_PATH, "");
				runtimeMetadataMap.put(runtimeMdName , runtimeEngine);
			}
		}
			
	}
	
	@Override
	public void addPages() {
		setWindowTitle(Messages.RuntimeWizard_6);
		if (isExistingRuntimeMetaData){
			WizardPage runtimeInformationPage;
			addPage(runtimeInformationPage = new WizardPage(Messages.RuntimeWizard_0) {
				private void hookListeners() {
					runtimeComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
		
						@Override
						public void selectionChanged(SelectionChangedEvent event) {
							// The selected element is a display name, so the map gives back its
							// engine; updateButtons makes the container ask canFinish again.
							selectedRuntimeEngine = runtimeMetadataMap.get(((IStructuredSelection)event.getSelection()).getFirstElement() );
							getWizard().getContainer().updateButtons();
						}
					});
				}
		
				@Override
				public boolean isPageComplete() {
					// Complete only once an engine is chosen, which canFinish needs before it
					// enables Finish.
					if ( selectedRuntimeEngine != null ){
						return true ;
					}
					return false  ;
				}
		
				@Override
				public void createControl(Composite parent) {
					Composite composite = new Composite(parent, SWT.NONE);
					composite.setLayout(new GridLayout(1, false));
		
					Label l = new Label(composite, SWT.NONE);
					l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
					l.setText(Messages.RuntimeWizard_1);
		

					l = new Label(composite, SWT.NONE);
					l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
					l.setText(Messages.RuntimeWizard_4);
		

					l = new Label(composite, SWT.NONE);
					l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
					l.setText(Messages.RuntimeWizard_5);
					
					Group g = new Group(composite, SWT.NONE);
					g.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
					g.setLayout(new GridLayout(2, false));
					g.setText(Messages.RuntimeWizard_7);

					runtimeComboViewer = new ComboViewer(g, SWT.READ_ONLY);
					runtimeComboViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
					runtimeComboViewer.setContentProvider(new ArrayContentProvider());
					runtimeComboViewer.setLabelProvider(new LabelProvider(){
						@Override
						public String getText(Object element) {
							return (String) element; 
						}
					});
					ISelection s = runtimeComboViewer.getSelection();
					// The key set is the input, so entries appear in HashMap iteration order, not
					// sorted.
					runtimeComboViewer.setInput(runtimeMetadataMap.keySet());
					runtimeComboViewer.setSelection(s);
		
					setControl(composite);
					// Hooked after the combo exists, because hookListeners dereferences
					// runtimeComboViewer.
					hookListeners();
				}
			}
			);
			runtimeInformationPage.setTitle(Messages.RuntimeWizard_0);
		}
		else{
			addRuntimeInformationPage();
		}
		
	}
	
	private void addRuntimeInformationPage(){
		WizardPage runtimeInformationPage;
		addPage(runtimeInformationPage = new WizardPage(Messages.RuntimeWizard_0) {

			@Override
			public boolean isPageComplete() {
				// This page only shows text, so it never blocks moving on to the inherited pages.
				return true;
			}

			@Override
			public void createControl(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout(1, false));

				Label l = new Label(composite, SWT.NONE);
				l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
				l.setText(Messages.RuntimeWizard_1);
	

				l = new Label(composite, SWT.NONE);
				l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
				l.setText(Messages.RuntimeWizard_2);
	

				l = new Label(composite, SWT.NONE);
				l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
				l.setText(Messages.RuntimeWizard_3);

				setControl(composite);
			}
		}
		);
		runtimeInformationPage.setTitle(Messages.RuntimeWizard_0);
		// The inherited pages are added after the information page, so that page is shown first.
		super.addPages();
	}
	
	
	
	@Override
	public boolean canFinish() {
		IWizardContainer c = getContainer();
		if (c != null) {
			IWizardPage cur = c.getCurrentPage();
			if (cur != null) {
				// Finish is allowed only on a complete page with no next page; on the information
				// page followed by inherited pages, canFlipToNextPage is true, so Finish stays
				// off.
				if (!cur.isPageComplete() || cur.canFlipToNextPage())
					return false;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean performFinish() {
		if ( isExistingRuntimeMetaData ){
			// Relies on selectedRuntimeEngine being non-null, which canFinish guarantees through
			// isPageComplete.
			String fileId =selectedRuntimeEngine.getKey().getProviderFileID();
			URI uri = E4InjectorHelper.getService(ICacheService.class)
					.findResourceURIByFileId(fileId);
			// If the URI is not found, no editor opens but true is still returned, so the wizard
			// closes.
			if ( uri != null ){
				URIEditorInput input = new URIEditorInput(uri);
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
	
				// Open the editor for this element
				try {
					// If opening the editor fails, an error is shown and the wizard still closes.
					page.openEditor(input, "com.torrimex.md.presentation.MdEditorID");
				} catch (Exception e1) {
					e1.printStackTrace();
					MessageDialog.openError(getShell(), Messages.RuntimeWizard_6, e1.getLocalizedMessage());
				}
			}
			return true;
		}
		// Without existing metadata, finishing is handed to the inherited wizard.
		return super.performFinish();
	}

}
