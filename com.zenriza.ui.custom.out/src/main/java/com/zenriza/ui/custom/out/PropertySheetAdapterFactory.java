/*
 * Adapts workbench parts to IContributedContentsView, so a part reports the last activated editor
 * or Project Explorer view as the part contributing its contents, instead of itself. As a part
 * listener, the factory keeps that part in lastActivatedPart. The constructor registers with the
 * active page and seeds the field, partActivated updates it, and partClosed clears it. Each
 * adapter reads the field only when asked, so it always reflects the latest activation rather than
 * the state at adaptation time.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IContributedContentsView;

public class PropertySheetAdapterFactory implements IAdapterFactory,
		IPartListener {

	private class PartContents implements IContributedContentsView {
		@SuppressWarnings("deprecation")
		public IWorkbenchPart getContributingPart() {
			return lastActivatedPart;
		}
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Parts whose site ID is the text view or the Project Explorer get null, so they keep
		// their own contents. Any object that is not a workbench part also gets null.
		if (adaptableObject instanceof IWorkbenchPart) {
			String id = ((IWorkbenchPart) adaptableObject).getSite().getId();
			// no forced property sheet for the text view and the project explorer
			if (id.equals("com.zenriza.ui.text.editor.views.TextView") || id.equals("org.eclipse.ui.navigator.ProjectExplorer"))
				return null;
			return new PartContents();
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static Class[] types = { IContributedContentsView.class };

	private IWorkbenchPart lastActivatedPart;

	public PropertySheetAdapterFactory() {
		// start listening to parts
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.addPartListener(this);

		//init currentPart IEditorPart or View
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();

			// Seeding order: the active editor first; otherwise the active part if it is the
			// Project Explorer; otherwise whatever findView returns for the Project Explorer,
			// which is null when that view is not open.
			if (page.getActiveEditor() instanceof IEditorPart) {
				this.lastActivatedPart = page.getActiveEditor();
			} else if (page.getActivePart().getSite().getId().equals("org.eclipse.ui.navigator.ProjectExplorer")) {//$NON-NLS-1$
				this.lastActivatedPart = page.getActivePart();
			} else {
				lastActivatedPart = page.findView("org.eclipse.ui.navigator.ProjectExplorer");//$NON-NLS-1$
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Class[] getAdapterList() {
		return types;
	}

	/**
	 * Activating any other view, for example a properties view, leaves the previously tracked
	 * editor in place.
	 */
	public void partActivated(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			lastActivatedPart = part;
		}else if(part.getSite().getId().equals("org.eclipse.ui.navigator.ProjectExplorer")){//$NON-NLS-1$
			lastActivatedPart = part;
		}
	}

	public void partBroughtToTop(IWorkbenchPart part) {
		// we are only interested in activated
	}

	public void partClosed(IWorkbenchPart part) {
		if (part == lastActivatedPart) {
			lastActivatedPart = null;
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
		// we are only interested in activated
	}

	public void partOpened(IWorkbenchPart part) {
		// we are only interested in activated
	}

}
