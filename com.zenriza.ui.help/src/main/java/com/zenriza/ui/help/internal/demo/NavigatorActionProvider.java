/*
 * Hooks the navigator's Open action so that it shows a sample's help page. When the action bars
 * are filled, the current selection is checked. If it is a single SampleDocumentationTopic,
 * IHelpEntries.sampleDoc turns the topic's name into a path and the action is installed as the
 * OPEN global handler. init must run first, since it creates the action and decides whether this
 * provider contributes at all.
 */
package com.zenriza.ui.help.internal.demo;

import com.zenriza.ui.help.IHelpEntries;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class NavigatorActionProvider extends CommonActionProvider {

	private class OpenHelpAction extends Action {

		private String sampleHref;

		public OpenHelpAction(ICommonViewerWorkbenchSite viewerSite) {
			super(Messages.NavigatorActionProvider_0);
		}

		/**
		 * Enables the action when a single sample documentation topic is selected.
		 */
		final public void selectionChanged(IStructuredSelection selection) {
			// Cleared first so a stale href never survives a selection that holds no topic,
			// several items, or other elements.
			sampleHref = null;
			if (selection.size() == 1) {
				Object selectedElement = selection.getFirstElement();
				if (selectedElement instanceof NavigatorContentProvider.SampleDocumentationTopic) {
					sampleHref = ((NavigatorContentProvider.SampleDocumentationTopic) selectedElement).getHref();
				}
			}
			setEnabled(sampleHref != null);
		}

		/**
		 * Open the help documentation.
		 */
		@Override
		public void run() {
			// sampleHref is non-null here because the handler is installed only after
			// selectionChanged has enabled the action. The path is passed to the help system as a
			// context ID.
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(IHelpEntries.sampleDoc(sampleHref));
		}
	}

	private OpenHelpAction openHelpAction;

	public NavigatorActionProvider() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.navigator.CommonActionProvider#init(org.eclipse.ui.
	 * navigator .ICommonActionExtensionSite)
	 */
	@Override
	public void init(ICommonActionExtensionSite aSite) {
		super.init(aSite);
		if (aSite.getViewSite() instanceof ICommonViewerWorkbenchSite) {
			// Only navigator sites of this type create the action. fillActionBars checks this flag
			// before touching openHelpAction, which stays null otherwise.
			myContribute = true;
			makeActions((ICommonViewerWorkbenchSite) aSite.getViewSite());
		} else {
			myContribute = false;
		}
	}

	private void makeActions(ICommonViewerWorkbenchSite viewerSite) {
		openHelpAction = new OpenHelpAction(viewerSite);
	}

	private boolean myContribute;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.navigator.CommonActionProvider#fillContextMenu(org.eclipse
	 * .jface.action.IMenuManager)
	 */
	@Override
	public void fillContextMenu(IMenuManager menu) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.navigator.CommonActionProvider#fillActionBars(org.eclipse
	 * .ui.IActionBars)
	 */
	@Override
	public void fillActionBars(IActionBars actionBars) {
		if (!myContribute) {
			return;
		}
		IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
		openHelpAction.selectionChanged(selection);
		if (openHelpAction.isEnabled()) {
			actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, openHelpAction);
		}
	}

}
