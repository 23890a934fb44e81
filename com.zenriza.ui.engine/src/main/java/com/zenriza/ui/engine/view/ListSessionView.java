/*
 * Shows the engine's sessions in a single-selection table owned by SessionsOfEngine, and makes
 * that table the site's selection provider. Each change of selection turns the session error-log
 * source provider on or off, then asks the shared engine watcher to recheck errors. A popup menu
 * with an additions anchor is registered so other plug-ins can contribute to it. createPartControl
 * must run before dispose or setFocus, since both dereference the table it builds.
 */
package com.zenriza.ui.engine.view;

import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.ui.custom.out.INoPropertySheetProvider;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.handlers.GenerateErrorLogEngine;
import com.zenriza.ui.engine.session.SessionsOfEngine;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.ISourceProviderService;

public class ListSessionView extends ViewPart implements ISelectionChangedListener,INoPropertySheetProvider {

	public static final String ID = "com.zenriza.ui.custom.session.ListSessionView";
	private SessionsOfEngine sessionsOfEngine;
	/**
	 * The constructor.
	 */
	public ListSessionView() {	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		
		this.setTitleToolTip(this.getTitle());
		PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.zenriza.ui.help.redirects/designer/session-view" ); //$NON-NLS-1$
		
		// SWT.SINGLE keeps at most one row selected, which is why selectionChanged only looks at
		// the first element.
		sessionsOfEngine = new SessionsOfEngine(parent, SWT.SINGLE );
		
		this.hookContextMenu();
		
		sessionsOfEngine.getTableViewer().addSelectionChangedListener(this);
		// With the table as the site's selection provider, other workbench parts can observe which
		// session is chosen.
		getSite().setSelectionProvider(sessionsOfEngine.getTableViewer());
		
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection ss = (IStructuredSelection)event.getSelection();
		
		// An empty selection disables. A non-empty one stays enabled unless its first element is
		// an ISessionDataExchange, which then also needs status -1, so a selected element of
		// another type keeps enable true.
		boolean enable = !ss.isEmpty();
		if (enable && ss.getFirstElement() instanceof ISessionDataExchange) {
			enable = enable && ((ISessionDataExchange)ss.getFirstElement()).getStatus() == -1;
		}
		
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		// enable/disable SessionErrorLogHandler
		ISourceProviderService service = win.getService(ISourceProviderService.class);
		// The provider is looked up by name in the active window's services and cast, so that name
		// must be registered with a GenerateErrorLogEngine.SessionSourceProvider.
		GenerateErrorLogEngine.SessionSourceProvider sessionSourceProvider = (GenerateErrorLogEngine.SessionSourceProvider) service.getSourceProvider("com.zenriza.ui.engine.handlers.errorLogState"); //$NON-NLS-1$
		sessionSourceProvider.setSessionErrorLogEnabled(enable);
		// Check if engine is in error to update the UI
		EngineGlobal.watchEngine.checkError4Session();

	}
	
	@Override
	public void dispose() {
		// Unregisters the listener added in createPartControl before the part is torn down.
		this.sessionsOfEngine.getTableViewer().removeSelectionChangedListener(this);
		super.dispose();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		this.sessionsOfEngine.setFocus();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied each time it opens, so fillContextMenu rebuilds it instead of
		// stacking another separator.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ListSessionView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(this.sessionsOfEngine.getTableViewer().getControl());
		this.sessionsOfEngine.getTableViewer().getControl().setMenu(menu);
		// Contributions bind to the id "com.zenriza.ui.MdTreeViewer", not to this view's ID.
		getSite().registerContextMenu("com.zenriza.ui.MdTreeViewer", menuMgr, this.sessionsOfEngine.getTableViewer()); //$NON-NLS-1$
	}

	private void fillContextMenu(IMenuManager manager) {
		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}
}
