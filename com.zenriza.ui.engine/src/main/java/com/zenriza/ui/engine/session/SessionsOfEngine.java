/*
 * Builds an SWT panel that monitors engine sessions: a row of filter controls above a session
 * tree, plus optional purge buttons. Each filter control writes its value into the shared
 * SessionsMonitorState singleton, and most are seeded from it when created. The tree shows
 * EngineGlobal's session list and registers a listener on it that reselects the engine's current
 * session when sessions are added. Double-clicking a session opens the action that caused its
 * failure, or else the diagram editor of its root process. The purge buttons delete engine logs up
 * to a date and clear the local session list.
 */
package com.zenriza.ui.engine.session;

import com.zenriza.engine.core.common.objects2.IIdDataExchange;
import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.engine.core.common.objects2.IVariable;
import com.zenriza.engine.core.common.objects2.SessionDataExchange;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.engine.Activator;
import com.zenriza.ui.engine.ClientVariable;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.Messages;
import com.zenriza.ui.engine.api.v1_0.LocalGLobalVar;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * Composite whose constructor builds all filters and the tree at once, so the accessors below work
 * as soon as construction returns.
 */
public class SessionsOfEngine extends Composite {

	private final Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Assigned in createTable, which the constructor runs, so dispose and getTableViewer can read
	 * it afterwards.
	 */
	private SessionTree tblSession = null;
	
	/**
	 * Created only by createPurgeAll and createPurge, which callers invoke with their own parent;
	 * the constructor creates neither.
	 */
	private Button butPurgeAll;
	private Button butPurge;
	/**
	 * Registered on the session list in createTable and removed again on dispose.
	 */
	private ISessionListViewer sessionListListener = null;

	public SessionsOfEngine(Composite parent, int style) {
		super(parent, style);
		initialize();
	}


	private void initialize() {

	    GridLayout gridLayout = new GridLayout(1, false);
	    setLayout(gridLayout);
	    
		Composite cp = new Composite(this, SWT.NONE) ;
	    cp.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false)) ;
	    // Seven columns fit all the filter controls on one row: label and text (2), status combo
	    // (1), label and text (2), and two check boxes (2).
	    cp.setLayout(new GridLayout(7,false)) ;
	    createNameFilter(cp);
	    createStatusFilter(cp);
		createNbSessionFilter(cp);
		createMySession(cp);
		createCurrentEngine(cp);
		
		
		createTable();
	}

	private void createNbSessionFilter(Composite cp) {

		GridData gridData;
		Label lbSessions = new Label(cp, SWT.NONE);
		lbSessions.setText(Messages.SessionsOfEngine_3);
		
	    gridData = new GridData();
	    lbSessions.setLayoutData(gridData);	
	    
	    final Text numberOfSession  = new Text(cp, SWT.BORDER);
	    // Seeded from the shared state so a recreated panel shows the last session count entered.
	    numberOfSession.setText(""+SessionsMonitorState.getInstance().getNbSessions());
	    
		// Accept digits only
		numberOfSession.addListener(SWT.Verify, new Listener() {
		
			@Override
			public void handleEvent(Event e) {
				// e.text holds the whole inserted string, so a paste such as "12a" is rejected as
				// a whole. A deletion inserts no characters, skips the loop and is allowed.
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
		        for (int i = 0; i < chars.length; i++) {
		          if (!('0' <= chars[i] && chars[i] <= '9')) {
		            e.doit = false;
		            return;
		          }
		        }
		}});
		
	    // Pushes the count on every key release. A field left empty is sent as "0" rather than as
	    // an empty string, which setNbSession could not parse.
	    numberOfSession.addKeyListener(new KeyAdapter() {
			    public void keyReleased(KeyEvent ke) {
			    	String tmp = numberOfSession.getText();
			    	if(tmp != null && !tmp.isEmpty()){
			    		setNbSession(tmp);
			    	} else {
			    		setNbSession("0");
			    	}
			    }
		    });
	    
	    // Gives the field a minimum width of 50 pixels when its natural width is smaller, so short
	    // counts stay readable.
	    Point pt = numberOfSession.computeSize (SWT.DEFAULT, -1);
	    gridData = new GridData();
	    if (pt.x < 50) gridData.minimumWidth = 50;
	    numberOfSession.setLayoutData(gridData);	
	}

	private void createMySession(Composite cp) {

	    final Button b = new Button(cp, SWT.CHECK);
	    b.setText(Messages.SessionsOfEngine_6);
	    // Initial state comes from SessionsMonitorState, and each toggle writes it back through
	    // setMySessions.
	    b.setSelection(SessionsMonitorState.getInstance().onlyLocal());
	    GridData gridData;
	    gridData = new GridData();
	    b.setLayoutData(gridData);	
	    
	    b.addSelectionListener(new SelectionListener() {
	    	
	    	  public void widgetDefaultSelected(SelectionEvent e) {
	    	      
	    	    }
	    	    public void widgetSelected(SelectionEvent e) {
	    	    
	    	    	setMySessions(b.getSelection());
	    	    }
	    	});
	}
	
	private void createCurrentEngine(Composite cp) {

	    final Button b = new Button(cp, SWT.CHECK);
	    b.setText(Messages.SessionsOfEngine_7);
	    // Mirrors the "my sessions" check box, but drives the current-runtime flag of the shared
	    // state.
	    b.setSelection(SessionsMonitorState.getInstance().isCurrentRuntime());
	    GridData gridData;
	    gridData = new GridData();
	    b.setLayoutData(gridData);	
	    
	    b.addSelectionListener(new SelectionListener() {
	    	
	    	  public void widgetDefaultSelected(SelectionEvent e) {
	    	      
	    	    }
	    	    public void widgetSelected(SelectionEvent e) {
	    	    
	    	    	setCurrentEngine(b.getSelection());
	    	    }
	    	});
	}
	
	private void createNameFilter(Composite cp) {

		GridData gridData;
		Label searchLabel = new Label(cp, SWT.NONE);
		searchLabel.setText(Messages.SessionsOfEngine_8);
		
		
		// Warning decoration on the label, shown when the refresh frequency is unfit
		new DecorationListener(searchLabel);
		
		
	    gridData = new GridData();
	    searchLabel.setLayoutData(gridData);	
	    
	    final Text searchText  = new Text(cp, SWT.BORDER | SWT.SEARCH);
	    gridData = new GridData() ;
	    // Restored from shared state. Every key release sends the full text back, so the filter
	    // follows each keystroke.
	    searchText.setText(SessionsMonitorState.getInstance().getFilter());
	    gridData.widthHint = 100 ;
	    searchText.setLayoutData(gridData);
	    searchText.addKeyListener(new KeyAdapter() {
		    public void keyReleased(KeyEvent ke) {
		    	setFilter(searchText.getText());
		    }
	    });
	}
	
	/**
	 * Shows or hides a warning icon on a control when SessionsMonitorState fires the
	 * "session.refresh.frequency.unfit" property change. Its lifetime is bound to the decorated
	 * control.
	 */
	private class DecorationListener implements PropertyChangeListener {
		
		private ControlDecoration decoration;
		
		public DecorationListener(Control control){
		    decoration=new ControlDecoration(control, SWT.LEFT) ;
		    decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage()) ;
		    decoration.hide();
		    decoration.setDescriptionText(Messages.SessionsOfEngine_0) ;
		    control.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					// Nulling the field lets a propertyChange already queued on the UI thread see
					// that the decoration is gone and skip it.
					decoration.dispose() ;
					decoration = null ;
					SessionsMonitorState.getInstance().removeListener(DecorationListener.this) ;
				}
			}) ;
			
			SessionsMonitorState.getInstance().addListener(this) ;
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("session.refresh.frequency.unfit".equals(evt.getPropertyName())){
				// Events may come from a non-UI thread, and syncExec runs the show/hide on the
				// display thread while the sender waits.
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						if (decoration != null){
							// Shown only when the new value is the Boolean.TRUE instance; any
							// other value, null included, hides the icon.
							if (evt.getNewValue() == Boolean.TRUE){
								decoration.show() ;
							} else {
								decoration.hide() ;
							}
						}
					}
				}) ;
			}
		}
	}
	
	private void createStatusFilter(Composite cp) {

		GridData gridData;
		ComboViewer cv = new ComboViewer(cp, SWT.READ_ONLY);
		cv.setLabelProvider(new LabelProvider() {
		    public String getText(Object element) {
		    	// Elements are status codes held as strings, apart from the "ALL" sentinel. For
		    	// example, the string form of ENGINE_RUNNING is parsed back to an Integer to look
		    	// up its display name.
		    	if(element.equals("ALL")) {
		    		return super.getText(element);
		    	}
		    	return LocalGLobalVar.getStringEngineStatus(new Integer((String)element));
		    }
		});
		
		// The order matters: index 0 is "ALL", which the selection listener maps to no status
		// filter.
		final List<String> list = new ArrayList<String>();

		list.add("ALL");
		list.add(new Integer(LocalGLobalVar.ENGINE_RUNNING).toString());
		list.add(new Integer(LocalGLobalVar.ENGINE_EXECUTED).toString());
		list.add(new Integer(LocalGLobalVar.ENGINE_WITH_ERRORS).toString());
		list.add(new Integer(LocalGLobalVar.ENGINE_PREPARED).toString());
		list.add(new Integer(LocalGLobalVar.ENGINE_KILLED).toString());
		list.add(new Integer(LocalGLobalVar.ENGINE_PAUSED).toString());
		list.add(new Integer(LocalGLobalVar.ENGINE_DEAD).toString());
		
		
		cv.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {}
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
			public Object[] getElements(Object inputElement) {
				return list.toArray();
			}
		});	
		
		// The content provider ignores its input and always returns the fixed list, so any
		// non-null input just triggers population.
		cv.setInput("");
		gridData = new GridData();
		cv.getCombo().setLayoutData(gridData);
		cv.addSelectionChangedListener(new ISelectionChangedListener() {			
			public void selectionChanged(SelectionChangedEvent event) {
				int i = cv.getCombo().getSelectionIndex();
				String str = null;
				// Index 0 ("ALL") and -1 (nothing selected) both leave str null, which clears the
				// status filter.
				if(i>0 && i<list.size()) {
					str =  list.get(i);
				}
				setStatut(str);
			}
		});
		// Restores the last status filter saved in preferences, applies it to the shared state
		// first, then selects the matching combo entry.
		String tmp = Activator.getDefault().getPreferenceStore().getString("engineFilterStatus");
		setStatut(tmp);
		List list2 = new ArrayList();
		list2.add(tmp==null?"ALL":tmp);
		cv.setSelection(new StructuredSelection(list2));
	}
	
	private void setStatut(String statut) {

		List status = null;
		// Null, "ALL" or blank means no filter, and null is passed on. Otherwise a one-element
		// list of the parsed code is sent; "3" becomes [3]. A non-numeric string makes the Integer
		// constructor throw.
		if(statut!=null && !statut.equals("ALL") && !statut.trim().equals("")) {
			status = new ArrayList<Integer>();
			status.add(new Integer(statut).intValue());
		}
		
		SessionsMonitorState.getInstance().setStatus(status);
		
	}

	private void setFilter(String filter) {
		SessionsMonitorState.getInstance().setFilter(filter);
	}

	/**
	 * Converts the text to an Integer, using -2 when parsing fails. Since the field accepts digits
	 * only, that happens on overflow: "99999999999" exceeds Integer.MAX_VALUE and yields -2.
	 */
	private void setNbSession(String nbSession) {
	
		Integer nb = null;
		try {
			nb = new Integer(nbSession);
		} catch(Exception ex) {
			nb = -2;
		}
		SessionsMonitorState.getInstance().setNbSessions(nb);	
	}
	
	private void setMySessions(boolean active) {
		SessionsMonitorState.getInstance().setSessionLocal(active);	
	}
	
	private void setCurrentEngine(boolean active) {
		SessionsMonitorState.getInstance().setCurrentRuntime(active);	
	}
	
	
	/**
	 * Sets the icon on butPurge before creating its own button, so createPurge must already have
	 * run. Purging uses the current time as the cutoff.
	 */
	public void createPurgeAll(Composite cp) {
	    Image imPurge = Activator.getImage("icons/Trash2_16x16.png");
	    butPurge.setImage(imPurge);
		this.butPurgeAll = new Button(cp, SWT.NONE);

		this.butPurgeAll.setText("all");
		this.butPurgeAll.setToolTipText(Messages.SessionsOfEngine_17);
	    this.butPurgeAll.setImage(imPurge);
		
	    this.butPurgeAll.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {}
			// Acts only if the release happens strictly inside the button's bounds, in
			// button-relative coordinates. Pressing and dragging off the button cancels the purge.
			public void mouseUp(MouseEvent e) {
				int x = e.x;
				int y = e.y;
				int width   = butPurgeAll.getBounds().width;
			    int height  = butPurgeAll.getBounds().height;
			    if(x>0 && (x<width) 
					    && y>0 && (y<height)){
			    	 try {
			    		// Both calls share one try block, so if the engine purge throws, the local
			    		// session list is left untouched.
			    		EngineGlobal.getEngine().purgeLogs(new Date());
					    EngineGlobal.getSessionList().removeAllSessions();
					} catch (Exception e1) {
						logger.log(Level.WARNING,"An exception occured : " , e1);
					}
			    }
			}
	    });
}

	/**
	 * Purges up to a date and time the user picks in a modal dialog; cancelling the dialog purges
	 * nothing.
	 */
	public void createPurge(Composite cp) {
	    this.butPurge = new Button(cp, SWT.NONE);

	    this.butPurge.setText(Messages.SessionsOfEngine_4);
	    this.butPurge.setToolTipText(Messages.SessionsOfEngine_19);
	    Image imPurge = Activator.getImage("icons/Trash2_16x16.png");
	    butPurge.setImage(imPurge);
	    
	    this.butPurge.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				
			}
			public void mouseDown(MouseEvent e) {
			    
			}
			public void mouseUp(MouseEvent e) {
				int x = e.x;
				int y = e.y;
				int width   = butPurge.getBounds().width;
			    int height  = butPurge.getBounds().height;
			    if(x>0 && (x<width) 
					    && y>0 && (y<height)){
			    	
			    	// One-element arrays let the anonymous dialog and its listeners hand values
			    	// back to this method, since captured locals must be final.
			    	final DateTime[] dateTime = new DateTime[2] ;
			    	final Date[] date = new Date[1] ;
			    	Dialog d = new Dialog(getShell()) {
			    		
			    		@Override
			    		protected Control createDialogArea(Composite parent) {
			    			Composite dialogArea = (Composite )super.createDialogArea(parent);
			    		
			    			// --- set a new calendar
			    			final Date dateValue = new Date() ;
			    			date[0] = new Date() ;
			    			dateTime[0] = new DateTime(dialogArea,SWT.CALENDAR) ;
			    			dateTime[0].addSelectionListener(new SelectionAdapter() {
			    				public void widgetSelected(SelectionEvent e) {
			    					// Date.setYear expects the year minus 1900
			    					dateValue.setDate(1) ;
			    					dateValue.setYear(dateTime[0].getYear() - 1900) ;
			    					dateValue.setMonth(dateTime[0].getMonth()) ;
			    					dateValue.setDate(dateTime[0].getDay()) ;
			    					date[0] = dateValue ;
			    					super.widgetSelected(e);
			    				}
			    			}) ;
			    			dateTime[1] = new DateTime(dialogArea,SWT.TIME) ;
			    			dateTime[1].addSelectionListener(new SelectionAdapter() {
			    				public void widgetSelected(SelectionEvent e) {
			    					dateValue.setHours(dateTime[1].getHours()) ;
			    					dateValue.setMinutes(dateTime[1].getMinutes()) ;
			    					dateValue.setSeconds(dateTime[1].getSeconds()) ;
			    					date[0] = dateValue ;
			    					super.widgetSelected(e);
			    				}
			    			}) ;
			    			return dialogArea ;
			    		}
			    		
			    	} ;
			    	// Blocks until the dialog closes, so the return code and date[0] are final
			    	// when read.
			    	d.setBlockOnOpen(true) ;
			    	d.open() ;
			    	if (d.getReturnCode() == Dialog.OK){
			    		try {
						   EngineGlobal.getEngine().purgeLogs(date[0]);
						   EngineGlobal.getSessionList().removeAllSessions();
						} catch (Exception e1) {
							logger.log(Level.WARNING,"An exception occured : " , e1);
						}
			    		
			    	}
			    }
			}
	    });
	}

	public void createTable() {
	    // The anonymous subclass binds the tree to the global session list that EngineGlobal
	    // exposes.
	    tblSession = new SessionTree(this,SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER) {
			@Override
			SessionList getSessionList() {
				return EngineGlobal.getSessionList();
			}
	    };

	    // Of all the callbacks, only addSessions acts; the others are deliberately empty.
	    sessionListListener = new ISessionListViewer() {

			@Override
			public void setSelection(final ISessionDataExchange session) {
			}

			@Override
			public void updateSessions(Object[] sessions) {
			}

			@Override
			public void removeSessions(Object[] sessions) {	
			}

			@Override
			public void removeAllSessions() {
			}

			@Override
			public void refresh() {	
			}

			@Override
			public void addSessions(Object[] sessions) {
				// Auto-selection needs a connected engine, a selected root process and a known
				// session id; if any is missing, the new sessions are ignored.
				if (EngineGlobal.getStatus() != EngineGlobal.STATUS_CONNECTED) {
					return;
				}

				if (EngineVariable.INSTANCE.getSelectedRootProcess() == null) {
					return;
				}
				
				if (EngineVariable.INSTANCE.getSessionId() == null) {
					return;
				}
						
				// Selects the first added session whose id equals the engine's current session id,
				// then stops. Each element is cast to SessionDataExchange.
				for (Object s : sessions) {
					if (((SessionDataExchange)s).getId().equals(EngineVariable.INSTANCE.getSessionId())) {
						 tblSession.getViewer().setSelection(new StructuredSelection(s));
						 break;
					}
				}
			}
	    };
	    // Removed again when this panel is disposed.
	    tblSession.getSessionList().addChangeListener(sessionListListener);
	    // Removes the listener when this panel is disposed; dispose() below does the same when
	    // called directly.
	    addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				tblSession.getSessionList().removeChangeListener(sessionListListener);
			}
	    });
	    /**
	     * Open the action
	     */
	    tblSession.getViewer().addDoubleClickListener(new IDoubleClickListener() {

	    	// One helper instance, created with the listener, serves every double-click.
	    	SessionToProcessNavigatorHelper helper = new SessionToProcessNavigatorHelper() ;
			public void doubleClick(DoubleClickEvent event) {
				// The first selected element is the session to open; reselecting it keeps the tree
				// in step with what is being opened.
				SessionDataExchange sde = (SessionDataExchange)((IStructuredSelection)event.getSelection()).getFirstElement() ;
				
				tblSession.getViewer().setSelection(new StructuredSelection(sde)) ;
				try {
					
					// Reads the session's root variables from the engine. CORE_ROOT_ID gives the
					// root action, and CORE_SESSION_FAILURE_CAUSE_ACTION_ID gives the failing
					// action.
					Map<String, Map<String,Object>> tmGlobalVariables = EngineGlobal.getEngine().getLstRootSessionVariables(sde.getId());
					String actionRootID = null;
					String failureActionId = null;
					if(tmGlobalVariables != null){
						Map<String,Object> o = tmGlobalVariables.get("CORE_ROOT_ID");
						if(o != null){
							IVariable var = new ClientVariable(o);
							if(var != null){
								actionRootID = var.getValue();
							}
						}
						o = tmGlobalVariables.get("CORE_SESSION_FAILURE_CAUSE_ACTION_ID");
						if(o != null){
							IVariable var = new ClientVariable(o);
							if(var != null){
								failureActionId = var.getValue();
							}
						}
					}
					// Priority: the failing action from engine variables, then the failure cause
					// id carried by the session, then the root process diagram.
					if (failureActionId != null){
				    	try {
							helper.openAction(sde.getId(), failureActionId);
						} catch (Exception ex) {
							logger.log(Level.WARNING,"An exception occured : " , ex);
						}
					} else if (sde.getFailureCauseActionId() != null){
				    	// --- open action with session
				    	try {
							helper.openAction(sde.getId(), sde.getFailureCauseActionId());
						} catch (Exception ex) {
							logger.log(Level.WARNING,"An exception occured : " , ex);
						}
					} else {
						// --- open file by its id
						Map<String,IIdDataExchange> ide = EngineGlobal.getEngine().getActionAltId(sde.getId(), actionRootID);
						if (ide != null){
                            String sourceId = ide.get("compilation").getId();
                            System.out.println("SourceId: " + sourceId);
                            // The cache service turns the source file id into a resource URI, and
                            // that URI is opened in the process diagram editor.
                            ICacheService service = E4InjectorHelper.getService(ICacheService.class);
                            URI uri = service.findResourceURIByFileId(sourceId);
                            if (uri != null) {
                                IEditorInput editorInput = new URIEditorInput(uri);
                                String id = "com.zenriza.gmf.proc.diagram.non_rcp.part.ProcDiagramEditorID";
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(editorInput, id);
                            } else {
                                // The source id is bound into the message so the user sees which
                                // file could not be located.
                                MessageDialog.openInformation(getShell(), Messages.SessionsOfEngine_27, Messages.bind(Messages.SessionsOfEngine_28, sourceId));
                            }
						} else {
							Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.zenriza.ui.engine", Messages.SessionsOfEngine_30 + sde.getId())) ;
						}
					}
				} catch (Exception ex) {
					// Any failure on this path, the engine calls included, is logged to the
					// plug-in log rather than shown in a dialog.
					Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.zenriza.ui.engine", Messages.SessionsOfEngine_31, ex)) ;
				}
			}
	    	
	    }) ;
	}
		
	public void dispose() {
		// Detaches from the shared session list so it stops calling back into a disposed tree.
		tblSession.getSessionList().removeChangeListener(sessionListListener);
		super.dispose();
	}

	/**
	 * Despite its name, returns the session tree's viewer, which exists from construction onward.
	 */
	public TreeViewer getTableViewer() {

		return tblSession.getViewer();
	}

}
