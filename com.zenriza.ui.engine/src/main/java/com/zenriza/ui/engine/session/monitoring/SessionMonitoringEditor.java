/*
 * Shows an engine session in an editor, either as a graph or as a timeline page rendered by
 * SessionUI. init accepts a SessionMonitoringEditorInput, and createPartControl builds Graph and
 * Time radio buttons above a single SessionUI control after deciding whether an embedded browser
 * can be used. Switching mode disposes the current SessionUI and its control and builds a new one
 * for the other page, starting it at the step the user had navigated to. Nothing is ever saved, so
 * the editor is never dirty.
 */
package com.zenriza.ui.engine.session.monitoring;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class SessionMonitoringEditor extends EditorPart {
	public static final String ID = "com.zenriza.ui.engine.session.monitoring.SessionMonitoringEditor";
	/**
	 * Environment property that, when it parses as true on Linux, turns off the embedded browser.
	 */
	protected static final String AUTO_TEST = "com.zenriza.gmf.map.automatedTest";
	SessionUI sessionUI;
	Control sessionUIControl;
	Composite main;
	/**
	 * Each mode names the HTML page that SessionUI appends to the engine's graphSession endpoint.
	 */
	enum Mode {
		TIME("timeline.html"), GRAPH("graph.html");
		String html;
		Mode(String html) {
			this.html = html;
		}
	}
	/**
	 * Starts as GRAPH to match the Graph radio button that createPartControl selects.
	 */
	Mode mode = Mode.GRAPH;
	/**
	 * Passed to SessionUI.createPartControl; when false, a button that opens the page in an
	 * external browser replaces the embedded one.
	 */
	boolean supportBrowser = true;
	SessionMonitoringEditorInput editorInput;
	TabbedPropertySheetWidgetFactory factory;
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		
	}

	@Override
	public void doSaveAs() {
		
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input's getAdapter returns itself only for its own class; the tab title becomes the
		// process name followed by the session id.
		if (input.getAdapter(SessionMonitoringEditorInput.class) instanceof SessionMonitoringEditorInput) {
            this.editorInput = (SessionMonitoringEditorInput) input;
            setSite(site);
            setInput(editorInput);
            setPartName(editorInput.getName());
	            
	      } 
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// SessionUI.dispose unregisters its service and event listener; a second call, after its
		// control's own dispose listener has run, does nothing more because the registration is
		// reset to null.
		if (sessionUI != null)
			sessionUI.dispose();
		if (factory != null)
			factory.dispose();
	}

	@Override
	public void createPartControl(Composite parent) {
		if (factory == null) {
			factory = new TabbedPropertySheetWidgetFactory();
		}
		Composite main  = factory.createComposite(parent, SWT.NONE);
		this.main = main;
		main.setLayout(new GridLayout());
		((GridLayout)main.getLayout()).verticalSpacing = 0;
		
		Composite mode = factory.createComposite(main, SWT.NONE);
		mode.setLayout(new GridLayout(2, false));
		((GridLayout)mode.getLayout()).marginHeight = 0;
		mode.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		
		Button b1 = factory.createButton(mode, "Graph", SWT.RADIO);
		b1.setLayoutData(new GridData());
		b1.setSelection(true);
		Button b2 = factory.createButton(mode, "Time", SWT.RADIO);
		b2.setLayoutData(new GridData());
		
		// SWT also sends a selection event to the radio button being deselected, so each listener
		// calls setMode only when its button is selected.
		b1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection())
					setMode(Mode.GRAPH);
			};
		});
		b2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection())
					setMode(Mode.TIME);
			};
		});
		// supportBrowser stays true unless Linux checks turn it off; if the service is absent the
		// default stands.
		EnvironmentInfo service = PlatformUI.getWorkbench().getService(EnvironmentInfo.class);
		if(service != null){
			String gtkVersion = null;
			if("linux".equals(Platform.getOS())) {
				// the embedded browser is not used with GTK older than 3
				gtkVersion = service.getProperty("org.eclipse.swt.internal.gtk.version");
				// This is a string comparison, so for example "2.24" sorts before "3" and disables
				// the browser, while "3.24" keeps it.
				if(gtkVersion != null && gtkVersion.compareTo("3") < 0)
				{
					supportBrowser = false;
				}
				String automatedTest = service.getProperty(AUTO_TEST);
				if(automatedTest != null)
				{
					if(Boolean.parseBoolean(automatedTest) == true)
					{
						supportBrowser = false;
					}
				}
			}
			else 
			{
				supportBrowser = true;
			}
		}
		// The first SessionUI starts at the step id carried by the input, which is the session's
		// root id when opened from the monitor action.
		sessionUI = new SessionUI(this.mode.html, editorInput.getSessionId(), editorInput.getStepId());
		sessionUIControl = sessionUI.createPartControl(main, supportBrowser);
		sessionUIControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		sessionUI.setEnabled(true);
	}

	@Override
	public void setFocus() {
		
	}
	
	/**
	 * Reads the browser's navigation path before disposing the old control, since the disposed
	 * browser can no longer be evaluated, then starts the new page at the first entry of that path
	 * or, if there is none, at the input's step id. For example a path [root, child] makes the new
	 * page start at root.
	 */
	private void setMode(Mode mode) {
		this.mode = mode;
		List<String> path = null;
		if (sessionUI != null && sessionUIControl != null
				&& !sessionUIControl.isDisposed())
			path = sessionUI.getStepId();
		
		if (sessionUIControl != null && !sessionUIControl.isDisposed())
			sessionUIControl.dispose();

		if (sessionUI != null)
			sessionUI.dispose();
		
		sessionUI = new SessionUI(this.mode.html, editorInput.getSessionId(), path == null || path.isEmpty() ? editorInput.getStepId() : path.get(0));
		sessionUIControl = sessionUI.createPartControl(main, supportBrowser);
		sessionUIControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		sessionUI.setEnabled(true);
		// Lays out all descendants again so the new control, appended after the mode bar, fills
		// the space the disposed one left.
		main.layout(true, true);
	}

}
