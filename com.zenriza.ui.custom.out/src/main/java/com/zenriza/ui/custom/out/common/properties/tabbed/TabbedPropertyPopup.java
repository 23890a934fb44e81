/*
 * Shows a tabbed properties page in its own shell for a given part and selection. The page is
 * built with a site that forwards most calls to the part's site, its controls are created in the
 * new shell, and it is then given the selection so it can fill its tabs and title. The shell owns
 * the page: disposing the shell disposes the page. The caller gets the shell back unopened.
 */
package com.zenriza.ui.custom.out.common.properties.tabbed;

import com.zenriza.ui.custom.out.Messages;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class TabbedPropertyPopup {

	/**
	 * Create a Shell to show a tabbed properties page.
	 */
	public Shell createPopup(Shell parentShell, ITabbedPropertySheetPageContributor contributor, final IWorkbenchPart part, IStructuredSelection selection) {
		// create manager
		final TabbedPropertySheetPage propSheetPage = new TabbedPropertySheetPage(contributor, false);

		// create shell
		Shell sh = new Shell(parentShell, 268435504);
		sh.setLayout(new FormLayout());
		// Ties the page's lifetime to the shell, so closing the popup frees the page's resources.
		sh.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				propSheetPage.dispose();
			}
		});

		// Initialize the property page
		propSheetPage.init(new IPageSite() {

			// Every service and adapter lookup goes to the part's own site, so the page behaves as
			// if hosted by that part.
			public boolean hasService(Class api) {
				return part.getSite().hasService(api);
			}

			public Object getService(Class api) {
				return part.getSite().getService(api);
			}

			public Object getAdapter(Class adapter) {
				return part.getSite().getAdapter(adapter);
			}

			// Requests to install a selection provider are ignored; the page reads selection only
			// from the selectionChanged call below.
			public void setSelectionProvider(ISelectionProvider provider) {
				// nothing
			}

			public IWorkbenchWindow getWorkbenchWindow() {
				return part.getSite().getWorkbenchWindow();
			}

			public Shell getShell() {
				return part.getSite().getShell();
			}

			public ISelectionProvider getSelectionProvider() {
				return part.getSite().getSelectionProvider();
			}

			public IWorkbenchPage getPage() {
				return part.getSite().getPage();
			}

			public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
				// nothing
			}

			// The popup has no action bars, so callers of this site get null here.
			public IActionBars getActionBars() {
				return null;
			}
		});

		// create controls
		propSheetPage.createControl(sh);

		propSheetPage.getWidgetFactory().setBackground(parentShell.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// trigger pick up of the selection
		propSheetPage.selectionChanged(part, selection);

		// Title and image are read after selectionChanged, because the page builds them from the
		// selection it was given.
		sh.setText(Messages.TabbedPropertyPopup_0 + propSheetPage.getTitleText(selection));
		sh.setImage(propSheetPage.getTitleImage(selection));

		// Width comes from the shell's preferred size, while height is fixed at 400 pixels
		// whatever the content asks for.
		Point sz = sh.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		sh.setSize(sz.x, 400);

		// The shell is returned without being opened.
		return sh;
	}

}
