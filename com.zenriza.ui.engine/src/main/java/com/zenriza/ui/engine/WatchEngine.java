/*
 * Polls a remote engine in a background loop and keeps the monitor views and the open process
 * diagram in step with it. run() records the thread and enters initEngine, which connects
 * (retrying after a countdown on failure), then each cycle fetches sessions matching
 * SessionsMonitorState criteria, syncs the session list on the UI thread, and refreshes the action
 * view and diagram when the watched session's id or end date changes. A workbench selection
 * listener tracks the selected editor, root process and action in EngineVariable and fires named
 * IndyEventManager events. The listener added in the constructor turns those events into
 * selectionChanged modes, which resolve instance ids (searchId), refresh views and session
 * details, and recolor diagram figures from action statuses. Diagram state is guarded by the
 * static lock, and all widget work goes through Display syncExec or asyncExec.
 */
package com.zenriza.ui.engine;

import com.zenriza.engine.common.security.PrivilegeException;
import com.zenriza.engine.core.common.LocalSession;
import com.zenriza.engine.core.common.objects2.IActionDataExchange;
import com.zenriza.engine.core.common.objects2.IIdDataExchange;
import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.engine.core.common.objects2.IVariable;
import com.zenriza.engine.core.common.objects2.IdDataExchange;
import com.zenriza.ui.custom.out.CustomSelectionListener;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.custom.out.IndyEventManager;
import com.zenriza.ui.custom.out.gmf.MultipleEditorInputProvider;
import com.zenriza.ui.custom.out.listener.EditorListener;
import com.zenriza.ui.custom.out.listener.EditorListenerRegistry;
import com.zenriza.ui.custom.out.tools.FigureColoringHelper;
import com.zenriza.ui.engine.api.ActionStatus;
import com.zenriza.ui.engine.exception.RunProcessException;
import com.zenriza.ui.engine.handlers.GenerateErrorLogEngine;
import com.zenriza.ui.engine.helper.IStatisticDecorator;
import com.zenriza.ui.engine.session.SessionsMonitorState;
import com.zenriza.ui.engine.util.Functions;
import com.zenriza.ui.engine.variable.VariableList;
import com.zenriza.ui.engine.view.ActionView;
import com.zenriza.ui.engine.view.EngineView;
import com.drarara.xdi.designer.core.Constants;
import com.drarara.xdi.designer.core.MonitorCapability;
import com.drarara.xdi.designer.core.services.IEnvironmentConfiguration;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.engine.common.EngineFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.Authenticator;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrappingLabel;
import org.eclipse.gmf.runtime.gef.ui.internal.editpolicies.GraphicalEditPolicyEx;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

@SuppressWarnings(value = { "restriction" })
public class WatchEngine implements Runnable {
	

	// Copied from the refresh-diagram toggle on the UI thread each poll cycle; refreshDiagram
	// returns it on the paths that do not return early.
	boolean doRefresh = false;



	/**
	 * Liste des actions de la sessions.
	 */
	private List<String> childIds;

	/** Itérateur sur la liste temporaire des sessions. */
	private EngineServerWrapper.EngineIterator tmSessions;
	// Instance id of the selected action in the current session, set by searchId; when it is null,
	// refreshView clears the action view instead of refreshing it.
	private java.lang.String actionCodeUniqueId;


	// Instance id of the selected root process resolved by searchId; it is reused as the action id
	// when the selected action is that process or the active process.
	private java.lang.String actionProcessUniqueId;

	// Needs an active workbench window, because initSelectionListener dereferences that window's
	// selection service.
	public WatchEngine() {
		initSelectionListener();
		registerListener();
	}

	// Thread running the polling loop, recorded by run().
	private volatile Thread watchThread;

	// Does nothing until run() has recorded a thread. The sleep in initEngine ignores
	// InterruptedException, so an interrupt only cuts the current wait short; the loop ends only
	// when EngineGlobal.stop is set.
	public void interrupt() {
		Thread t = watchThread;
		if (t != null) {
			t.interrupt();
		}
	}

	@Override
	public void run() {
		// Recorded before the loop starts so interrupt() can reach the polling thread.
		watchThread = Thread.currentThread();
		initEngine();
	}


    /**
     * Initialisation du moniteur. <br>
     * Lance le thread principal du moniteur. <br>
     * Gère les différents états du moniteur: connexion/déconnexion,
     * positionnement de l'état des sessions
     */
    public void initEngine() {
        // Clearing stop first lets the monitor be started again after an earlier loop has exited.
        EngineGlobal.stop = false;
        EngineGlobal.setStatus(EngineGlobal.STATUS_DISCONNECTED);
        // True while a connection made by this loop is live, so that a ConnectionChanged event for
        // its loss is sent only once.
        boolean precConnected = false;
        SessionsMonitorState.getInstance().setSessionTimeTooLong(false);
        while (!EngineGlobal.stop) {
            // Reconnects whenever the status is not connected or no engine proxy is held,
            // including after a STATUS_LOOSE_CONNECTION set by a failed poll.
            if (!(EngineGlobal.getStatus() == EngineGlobal.STATUS_CONNECTED) ||
                EngineGlobal.engine == null) {
                if (!EngineGlobal.stop) {
                    try {
                        connect();
                        EngineGlobal.setStatus(EngineGlobal.STATUS_CONNECTED);
                        precConnected = true;
                    } catch (Exception e1) {
                        // Only the first failure is logged; the flag is set here and is not
                        // cleared in this class.
                        if (!EngineGlobal.hasLoggedConnectionError) {
                            Activator.getDefault().getLog().log(new Status(IStatus.INFO, "com.zenriza.ui.engine", Messages.WatchEngine_0, e1));
                            EngineGlobal.hasLoggedConnectionError = true;
                        }
                        // An IOException whose message contains 401, or any failure caused by a
                        // PrivilegeException, is treated as a refusal of the credentials: the user
                        // is told on the UI thread and the engine view's listener is stopped.
                        if (e1 instanceof IOException ioe && ioe.getMessage() != null
                                        && ioe.getMessage().contains("401")
                                        || e1.getCause() instanceof PrivilegeException) {
                            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                                MessageDialog.openInformation(
                                                PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                                                Messages.WatchEngine_4, Messages.WatchEngine_5);
                                try {
                                    EngineView engineView = (EngineView) PlatformUI.getWorkbench()
                                                    .getActiveWorkbenchWindow().getActivePage()
                                                    .findView("com.zenriza.ui.custom.engine.EngineView");
                                    engineView.stopListener();
                                } catch (Exception ex) {
                                    logger.log(Level.WARNING, "An exception occured : ", ex);
                                }
                            });
                        }

						// Announces the loss only if this loop had been connected before the
						// failure, then clears the flag so the event is not repeated.
						if (precConnected) {
							IndyEventManager.INSTANCE.handleEvent("EngineListener", "ConnectionChanged");
							precConnected = false;
						}

						EngineGlobal.setStatus(EngineGlobal.STATUS_IMPOSSIBLE_TO_CONNECTED);
						// With 5, the countdown shows 5, 4, 3, 2, 1, 0 after one-second sleeps and
						// then sleeps once more, so the retry comes about seven seconds later
						// unless stop is set.
						waitBeforRetryConnection(Messages.WatchEngine_1, 5);
					}
				}
            }

			if (EngineGlobal.getStatus() == EngineGlobal.STATUS_CONNECTED && !EngineGlobal.stop) {
				try {
					// Query criteria for getLstSession, built from the session-monitor settings;
					// the currentEngine and guestHost entries are added only when their settings
					// are on.
					Map<String, Object> criteria = new HashMap<String, Object>();
					criteria.put("nbSessions", SessionsMonitorState.getInstance().getNbSessions());
					criteria.put("filter", SessionsMonitorState.getInstance().getFilter());
					criteria.put("statusList", SessionsMonitorState.getInstance().getStatus());

					if (SessionsMonitorState.getInstance().isCurrentRuntime()) {
						criteria.put("currentEngine", true);
					}
					if(SessionsMonitorState.getInstance().onlyLocal()) {
						// Limits the query to sessions whose guest host is this machine's host
						// name.
						InetAddress localaddr = InetAddress.getLocalHost();
						String guestHost = localaddr.getHostName();
						criteria.put("guestHost",guestHost);
					}

					// Stored in a field because refreshSessionList reads it from a UI-thread
					// runnable.
					tmSessions = EngineGlobal.engine.getLstSession(criteria);
				refreshSessionList();
				// The toggle widget belongs to SWT, so it is read on the UI thread; if it is
				// disposed, doRefresh keeps its previous value.
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						if(!EngineView.getRefreshDiagram().isDisposed()) {
							doRefresh = EngineView.getRefreshDiagram().getSelection();
						}

					}
				});

				// Keeps the previous snapshot so that a change of the watched session can be
				// detected. selectionChanged nulls currentSession, so the cycle after a selection
				// has no previous snapshot and skips this refresh.
				precSession = currentSession;
				currentSession = EngineGlobal.engine.getSessionInfo(EngineVariable.INSTANCE.getSessionId());

				// Refreshes only when both snapshots exist and the id or the end date differs, for
				// example when the same session gains an end date on finishing; a null session on
				// either side causes no refresh.
				if (currentSession != null && precSession != null && (!Constants.equals(currentSession.getId(), precSession.getId()) ||
					(!Constants.equals(currentSession.getEndDate(), precSession.getEndDate())))) {

					refreshView(false);
					if (EngineVariable.INSTANCE.isRefreshDiagram()) {
						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() {
								refreshDiagram();
							}
						});
					}

				}

			} catch (Exception e1) {
				// Any failure while polling is treated as a lost connection; the next cycle
				// reconnects because the status is no longer connected.
				if (precConnected) {
					IndyEventManager.INSTANCE.handleEvent("EngineListener", "ConnectionChanged");
					precConnected = false;
				}

				logger.log(Level.WARNING, "An exception occured : ", e1);

				EngineGlobal.setStatus(EngineGlobal.STATUS_LOOSE_CONNECTION);
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// Session widgets are cleared on the UI thread so the view shows nothing
						// from the lost connection.
						EngineGlobal.getSessionList().removeAllSessions();
					}
				});
				waitBeforRetryConnection(Messages.WatchEngine_7, 5);
			}
			try {
				// msRefresh is switched between msQuick and msSlow by refreshDiagram, so the poll
				// speeds up while diagram colors are changing.
				Thread.sleep(EngineGlobal.msRefresh);
			} catch (InterruptedException e1) {
			}

			}
        } // Fin du thread principal du moniteur

        // Reached only after stop is set: resets the monitor state, then on the UI thread clears
        // sessions, dispatches a disconnect event, announces the change and shows the disconnected
        // status.
        SessionsMonitorState.getInstance().setSessionTimeTooLong(false);
        EngineGlobal.setStatus(EngineGlobal.STATUS_DISCONNECTED);
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                EngineGlobal.getSessionList().removeAllSessions();
                EventDispatcher.RuntimeEvent event = new EventDispatcher.RuntimeEvent();
				event.type = EventDispatcher.RuntimeEventType.disconnect;
				Activator.getDefault().getDispatcher().dispatchEvent(event);
				IndyEventManager.INSTANCE.handleEvent("EngineListener", "ConnectionChanged");
				EngineView.setStatus(EngineView.DISCONNECTED_STATUS, null, null, null);

            }
        }); //effacement de la vue
    } //fin de initEngine


    /**
     * Synchronise la liste de la vue sessions avec la liste temporaire des
     * sessions.<br>
     * Le resultat se produit de manière synchrone.
     */
    public void refreshSessionList() {
        // Runs synchronously so the session list matches tmSessions before the poll continues; it
        // relies on initEngine having set tmSessions first.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                EngineGlobal.getSessionList().synchronise(tmSessions);
            }

        });
    }

    /**
     * Connexion au service Engine.
     */
	public void connect() throws Exception {
		// Credentials are sent only when a login is configured; otherwise an empty map is passed.
		Map<String, String> credentials = new HashMap<>();
		IEnvironmentConfiguration.EngineConfiguration engineConf = E4InjectorHelper.getService(IEnvironmentConfiguration.class)
						.getEngineConfiguration();
		if (engineConf.getLogin() != null) {
			credentials.put("user", engineConf.getLogin());
			credentials.put("password", engineConf.getPassword());
		}
		final Integer port = Integer.valueOf(engineConf.getPort());
		final LocalSession engine = EngineFactory.getEngine(engineConf.getHost(), port, credentials);
		// Read once to choose between the SSL and plain connected status in the view.
		final boolean ssl = engine.isUsingSsl();
		
		// If a call after this one throws, the exception reaches initEngine, which leaves the
		// status unconnected and retries on the next cycle.
		EngineGlobal.setEngine(engine.getRemoteObject());
		
		// Kept in fields so the UI runnable below and getRemoteVersion can read them.
		remoteApiVersion = EngineGlobal.engine.getApiVersion();
		remoteEngineVersion = EngineGlobal.engine.getEngineVersion();

		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				int status = (ssl ? EngineView.SSL_CONNECTED_STATUS : EngineView.CONNECTED_STATUS);
				EngineView.setStatus(status, null, remoteApiVersion, remoteEngineVersion);

				EventDispatcher.RuntimeEvent event = new EventDispatcher.RuntimeEvent();
				event.type = EventDispatcher.RuntimeEventType.connect;
				Activator.getDefault().getDispatcher().dispatchEvent(event);

				IndyEventManager.INSTANCE.handleEvent("EngineListener", "ConnectionChanged");
			}

		});
	}


    private static Authenticator defaultAuthenticator = null;

	// API version reported by the engine at the last successful connect.
	String remoteApiVersion;

	public String getRemoteVersion() {
	    return remoteApiVersion;
	}

	// Static monitor shared by refreshDiagram, razAllAction, selectionChanged and the editor
	// dispose listener, so that precDiagram and figure repainting are never changed by two of them
	// at once; every instance uses the same one.
	static final String lock = "";

	/**
	 * Enregistrement des listener du WatchEngine.
	 */
	void registerListener() {
		// Maps event names to modes: SelectionChanged gives 1, InstanceChanged gives 3, and
		// RootChanged, DiagramChanged, SessionChanged, ConnectionChanged and RefreshEvent give 2;
		// any other event is ignored.
		IndyEventManager.INSTANCE.addListener("EngineListener", new IndyEventManager.IndyEventListener() {

			@SuppressWarnings("unqualified-field-access")
            @Override
			public void notify(Object event) {
				if (event.equals("SelectionChanged"))
					selectionChanged(1);
				else if (event.equals("RootChanged"))
					selectionChanged(2);
				else if (event.equals("DiagramChanged"))
					selectionChanged(2);
				else if (event.equals("SessionChanged"))
					selectionChanged(2);
				else if (event.equals("ConnectionChanged"))
					selectionChanged(2);
				else if (event.equals("InstanceChanged"))
					selectionChanged(3);
				else if (event.equals("RefreshEvent"))
					selectionChanged(2);
			}
		});

	}

	// When the selected editor is closed, clears it and precDiagram under the lock, so later
	// diagram refreshes find no editor and do nothing.
	EditorListener editorListener = new EditorListener() {

		@SuppressWarnings("unqualified-field-access")
		@Override
		public void handleDispose(IDiagramWorkbenchPart editor) {
			if (editor == EngineVariable.INSTANCE.getSelectedEditor()) {
				synchronized (lock) {
					precDiagram = null;
					EngineVariable.INSTANCE.setSelectedEditor(null);
				}
			}

		}
	};
	// Weak reference to the diagram last colored by refreshDiagram, so a closed editor's parts can
	// still be collected; a mismatch with the selected diagram triggers a color reset.
	private WeakReference<GraphicalEditPart> precDiagram;


	private String endCurrentSessionTime;


	private String remoteEngineVersion;

	// Logger for failures that are caught and logged in this class instead of being rethrown.
	private final Logger logger = Logger.getLogger(getClass().getName());


	// Name fragments searched for in action variables by getCoreStacktraceVariables.
	private final static String CORE_STACK_TRACE="CORE_STACK_TRACE";
	private final static String CORE_RET_MESS="CORE_RET_MESS";

	// Session info from the latest poll; precSession holds the one from the cycle before, for
	// change detection.
	ISessionDataExchange currentSession;
	ISessionDataExchange precSession;

	// Registers one selection listener on the active window; it updates EngineVariable and fires
	// at most one IndyEventManager event per handled selection.
	public void initSelectionListener() {

		ISelectionService service = PlatformUI
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getService(
						ISelectionService.class);
		service.addSelectionListener(new CustomSelectionListener() {
			// Diagram seen at the previous handled selection, used to tell a diagram switch from a
			// change inside the same diagram.
			WeakReference<GraphicalEditPart> precGraphicalEditPart = new WeakReference<GraphicalEditPart>(null);

			@Override
			public void partActivated(IWorkbenchPart part) {
				// Re-runs the selection handling when an active diagram editor is activated, so
				// switching editors updates the monitor.
				if (isActive()) {
					if (getPart() instanceof IDiagramWorkbenchPart) {
						handleSelectionChanged();
					}
				}
			}

			public void handleSelectionChanged() {

				EObject selectedObject = getEObject();
				if (selectedObject == null) {
					return;
				}
				EClass eClass = selectedObject.eClass();
				// Selections of these element kinds, matched by EClass name, are ignored and leave
				// the current monitor selection unchanged.
				if (eClass.getName().equals("Parameter") || eClass.getName().equals("MetaDataLink") //$NON-NLS-1$ //$NON-NLS-2$
						|| eClass.getName().equals("XslVariable") || eClass.getName().equals("Link") //$NON-NLS-1$ //$NON-NLS-2$
						|| eClass.getName().equals("BindLink")) { //$NON-NLS-1$
					return;
				}

				// Snapshots the previous selection so the event chosen below reflects what
				// actually changed.
				MonitorCapability precSelectedAction = EngineVariable.INSTANCE.getSelectedAction();
				MonitorCapability precSelectedRootProcess = EngineVariable.INSTANCE.getSelectedRootProcess();
				IDiagramWorkbenchPart precEditor = EngineVariable.INSTANCE.getSelectedEditor();


				// processus selectionne
				if (getPart() instanceof IDiagramWorkbenchPart) {
					IDiagramWorkbenchPart editor = (IDiagramWorkbenchPart) getPart();
					Object rootProcess = null;
					// Multi-input editors provide the root through their main diagram edit part,
					// stored without adapting; other editors adapt the diagram's semantic element
					// to MonitorCapability, and a missing edit part or element gives null.
					if (editor instanceof MultipleEditorInputProvider) {
						rootProcess = ((MultipleEditorInputProvider) editor).getMainDiagramEditPart() == null ? null
								: ((MultipleEditorInputProvider) editor).getMainDiagramEditPart()
										.resolveSemanticElement();
					} else {
						if (editor.getDiagramEditPart() == null) {
							rootProcess = null;
						} else {
							EObject oo = editor.getDiagramEditPart().resolveSemanticElement();
							if (oo != null) {
								rootProcess = Platform.getAdapterManager().getAdapter(oo, MonitorCapability.class);
							} else {
								rootProcess = null;
							}
						}
					}
					// Only when setSelectedRootProcess returns true is the editor recorded and the
					// dispose listener moved to it.
					if (EngineVariable.INSTANCE.setSelectedRootProcess(rootProcess)) {
						EngineVariable.INSTANCE.setSelectedEditor(editor);
						if (editor != precEditor) {
							if (precEditor != null) {
								EditorListenerRegistry.unregister(precEditor);
							}
							// Unregistering before registering keeps the same editor from holding
							// the listener twice.
							EditorListenerRegistry.unregister(editor);
							EditorListenerRegistry.register(editor, editorListener);
						}
					}

					// action selectionne
					EObject eObject = getEObject();

					if (eObject != null) {
						// The action changes only when the selected object adapts to
						// MonitorCapability; otherwise the previous action stays selected.
						Object tmp = Platform.getAdapterManager().getAdapter(eObject, MonitorCapability.class);

						if (tmp != null) {
							EngineVariable.INSTANCE.setSelectedAction((MonitorCapability) tmp);
						}
					}
					int result = 0;
					// Only one event is fired, ranked by scope: a diagram switch (which also
					// updates the session-matches-editor state), else a root change, else an
					// action change. For example, clicking a different action in the same diagram
					// and root fires only SelectionChanged, which becomes mode 1.
					if (EngineVariable.INSTANCE.getSelectedDiagram() != precGraphicalEditPart.get()) {
						checkError4Session();
						IndyEventManager.INSTANCE.handleEvent("EngineListener", "DiagramChanged");
					} else if (EngineVariable.INSTANCE.getSelectedRootProcess() == null && precSelectedRootProcess != null
							|| (EngineVariable.INSTANCE.getSelectedRootProcess() != null
									&& !EngineVariable.INSTANCE.getSelectedRootProcess().equals(precSelectedRootProcess))) {
						IndyEventManager.INSTANCE.handleEvent("EngineListener", "RootChanged");

					} else if (EngineVariable.INSTANCE.getSelectedAction() == null && precSelectedAction != null
							|| (EngineVariable.INSTANCE.getSelectedAction() != null
									&& !EngineVariable.INSTANCE.getSelectedAction().equals(precSelectedAction))) {
						IndyEventManager.INSTANCE.handleEvent("EngineListener", "SelectionChanged");

					}

					// Recorded after the event so the next selection is compared against this
					// diagram.
					precGraphicalEditPart = new WeakReference<GraphicalEditPart>(EngineVariable.INSTANCE
							.getSelectedDiagram());
				}
			}

			/**
			 * Method called from the superclass to allow this client to release specialized resources/listeners
			 */
			@Override
			@SuppressWarnings("unqualified-field-access")
			protected void releasSpecializedResources(IWorkbenchPart part) {
				// Clears the monitor selection only when the released part is the selected editor,
				// leaving it alone when other parts close.
				if (part == EngineVariable.INSTANCE.getSelectedEditor()) {
					EngineVariable.INSTANCE.setselectedAction(null);
					EngineVariable.INSTANCE.setSelectedRootProcess(null);
					EngineVariable.INSTANCE.setSelectedEditor(null);
					precDiagram = null;
				}

			}
		});
	}

	// Skips when disconnected or when no session is chosen (null or "-1"). The three lists are
	// fetched in separate try blocks on the UI thread, so one failed query leaves the other lists
	// updated.
	private void refreshSessionDetail() {
		if (!EngineGlobal.isConnected() || EngineVariable.INSTANCE.getSessionId() == null || EngineVariable.INSTANCE
				.getSessionId().equals("-1")) {
			return;
		} else {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					try {

						final Map tmGlobalVariables = EngineGlobal.engine
								.getLstRootSessionVariables(EngineVariable.INSTANCE.getSessionId());
						EngineGlobal.getGlobalVarList().synchronise(tmGlobalVariables, null);
					} catch (Exception e) {
						logger.log(Level.WARNING, "An exception occured : ", e);
					}

					try {
						Map tmGlobalWarnings = EngineGlobal.engine
								.getLstSessionWarnings(EngineVariable.INSTANCE.getSessionId());
						EngineGlobal.getGlobalWarningList().synchronise(tmGlobalWarnings, null);
					} catch (Exception e) {
						logger.log(Level.WARNING, "An exception occured : ", e);
					}

					try {
						Map tmGlobalErrors = EngineGlobal.engine.getLstSessionErrors(EngineVariable.INSTANCE.getSessionId());
						EngineGlobal.getGlobalErrorList().synchronise(tmGlobalErrors, Messages.WatchEngine_17);

					} catch (Exception e) {
						logger.log(Level.WARNING, "An exception occured : ", e);
					}
				}
			});
		}
	}

	// Serialised on this instance. Every mode from 1 up resolves ids, refreshes the action view
	// (only instance values for modes 1 and 3) and refreshes details. Modes above 1 also refresh
	// the diagram asynchronously when diagram refresh is on, or otherwise reset its colors under
	// the lock.
	public synchronized void selectionChanged(Integer mode) {
		currentSession = null;
		if (mode >= 1) {
			searchId();
			refreshView(mode == 3 || mode == 1);
			refreshSessionDetail();
		}

		if (mode > 1 && EngineVariable.INSTANCE.isRefreshDiagram()) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					refreshDiagram();
				}
			});
		} else if (mode > 1) {
			synchronized (lock) {
				if (isEditorSelected()) {
					razAllAction();
				}
			}
		}
	}

	// The UI runnable reads actionCodeUniqueId when it runs, not when it is queued, so a later
	// searchId can change the id it uses.
	public void refreshView(boolean onlyInstanceChanged) {
		if (actionCodeUniqueId != null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					ActionView.refreshValues(EngineVariable.INSTANCE.getSelectedAction(), EngineVariable.INSTANCE
							.getSessionId(), actionCodeUniqueId, onlyInstanceChanged);
				}
			});
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					ActionView.removeAll();

				}
			});
		}
	}

	// Gathers the variables whose name contains "/CORE_STACK_TRACE" from the sibling instances of
	// the action's current instance, falling back to "/CORE_RET_MESS" variables. It returns an
	// empty list when disconnected or when no session is chosen, and on a failure it keeps
	// whatever was collected before it.
	public List<IVariable> getCoreStacktraceVariables(MonitorCapability action) {
		final List<IVariable> coreStackTraceVariables = new ArrayList<>();

		if (EngineGlobal.isConnected() && EngineVariable.INSTANCE.getSessionId() != null
				&& !EngineVariable.INSTANCE.getSessionId()
						.equals("-1")
				&& !(EngineVariable.INSTANCE.getSessionId().isEmpty())) {

			java.lang.String actionCodeUniqueId = null;

			try {
				String id = null;
				if (!action.isRootAndChild()) {
					// c'est un fils
					if (action.getId().equals(EngineVariable.INSTANCE.getSelectedRootProcess().getId())) {
						id = actionProcessUniqueId;
					} else {
						id = getFirstUniqueId(action.getId());
					}
				}
				actionCodeUniqueId = id;

				// All instances of this design action in the session, keyed by instance id, with
				// each value holding a slash-separated name path.
				Map<String, Map<String, Object>> list =
						EngineGlobal.getEngine().getLstInstanciatedIds(EngineVariable.INSTANCE.getSessionId(), action.getId());

				// Info for the instance mapped from the design id; its name gives the path used to
				// select siblings.
				IActionDataExchange dataExchange =
						EngineGlobal.getEngine().getActionInfo(EngineVariable.INSTANCE.getSessionId(),
								EngineVariable.INSTANCE.getAltIdToInstance(action.getId()));

				Map<String, Map<String, Object>> list2 = new HashMap<String, Map<String, Object>>();

				String fullPath = dataExchange.getName();

				// Keeps only instances with the same parent path and depth. For "a/b/c", i is 2
				// and parentPath is "a/b/": "a/b/d" is kept, while "a/b/d/e" (segment "d" rebuilds
				// to "a/b/d") and "a/x" are dropped.
				if (fullPath != null) {
					String[] split = fullPath.split("/");
					int i = split.length - 1;
					String currentSegment = split[i];

					String parentPath = fullPath.substring(0, fullPath.lastIndexOf(currentSegment));

					for (String s : list.keySet()) {
						Map<String, Object> o = list.get(s);
						if (o != null) {
							IIdDataExchange value = new IdDataExchange(o);

							String path = value.getName();
							if (path.startsWith(parentPath)) {
								String[] split2 = path.split("/");
								String segment = split2[i];

								if ((parentPath + segment).equals(path)) {
									// identique
									list2.put(s, list.get(s));
								}
							}
						}
					}
				}

				// Looks up each kept instance and scans its variables.
				for (String s : list2.keySet()) {
					IActionDataExchange currentInfo =
							EngineGlobal.getEngine().getActionInfo(EngineVariable.INSTANCE.getSessionId(), s);
					if (currentInfo != null) {
						Map tm = EngineGlobal.getEngine().getActionLstVariables(EngineVariable.INSTANCE.getSessionId(), s);

						VariableList variables = new VariableList();
						variables.synchronise(tm, null);
						final List<IVariable> coreRetMess =  new ArrayList<>();
						for(IVariable v : variables.getVariables()) {
							if(v.getName().matches(".*\\/"+CORE_STACK_TRACE+".*")) {
								coreStackTraceVariables.add(v);
							}
							if(v.getName().matches(".*\\/"+CORE_RET_MESS+".*")) {
								coreRetMess.add(v);
							}
						}
						// Checked after each instance, so return messages are added only while no
						// stack trace has been found; once the list is non-empty, later instances
						// add only their stack-trace variables.
						if(coreStackTraceVariables.isEmpty() ) {
							coreStackTraceVariables.addAll(coreRetMess);

						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "An exception occured : ", e);
			}
		}
		return coreStackTraceVariables;
	}

	// Runs under the lock and does nothing but return doRefresh when no editor is selected. A new
	// diagram first has its colors reset. When connected with a session and root, it recolors,
	// picks the poll speed, sets the root step id and notifies listeners, then returns true.
	// Otherwise it resets colors and forgets precDiagram; any exception resets colors and returns
	// false.
	public boolean refreshDiagram() {
		synchronized (lock) {
			if (isEditorSelected()) {
				Object lastDiagram = precDiagram==null ? null : precDiagram.get();
				if (lastDiagram == null
						|| lastDiagram != EngineVariable.INSTANCE.getSelectedDiagram()) {
					razAllAction();

				}
				precDiagram = new WeakReference<GraphicalEditPart>(EngineVariable.INSTANCE.getSelectedDiagram());

				if (EngineVariable.INSTANCE.getSessionId() != null) {
					if (EngineGlobal.getStatus() == EngineGlobal.STATUS_CONNECTED
							&& EngineVariable.INSTANCE.getSelectedRootProcess() != null) {
						try {
							String id;

							id = EngineVariable.INSTANCE.getSelectedRootProcess().getId();
							// Polling stays quick while any figure changed color in this pass and
							// slows once colors are stable; for example, an action turning from
							// running to done switches to msQuick, and the next unchanged pass
							// switches back to msSlow.
							if (changeColor()) {
								EngineGlobal.msRefresh = EngineGlobal.msQuick;
							} else {
								EngineGlobal.msRefresh = EngineGlobal.msSlow;
							}
							String actionRootID = null;
							// Reads the CORE_ROOT_ID value from the global variables that
							// refreshSessionDetail synchronised; if it is absent, the root step id
							// is set to null.
							for(IVariable v : EngineGlobal.getGlobalVarList().getVariables()) {
								if(v.getName().equals("CORE_ROOT_ID")) {
									actionRootID = v.getValue();
									break;
								}
							}
							EngineVariable.INSTANCE.setRootStepId(actionRootID);

							// Listeners are looked up by root process id; true is returned whether
							// or not a listener manager service exists.
							ISessionListenerManager l = E4InjectorHelper.getService(ISessionListenerManager.class);
							if (l != null) {
								for (IUIListener listener : l.getListeners(id)) {
									listener.refresh();
								}
								return true;
							} else {
								return true;
							}

						} catch (Exception e1) {
							razAllAction();
							return false;
						}
					} else {
						razAllAction();

					}
				} else {
					razAllAction();
				}
				precDiagram = null;
			}

		}
		return doRefresh ;

	}
	// Reads the quickRefresh preference from the plugin's preference store.
	public static int getQuickRefresh() {
		return Activator.getDefault().getPreferenceStore().getInt("quickRefresh");
	}
	// Reads the normalRefresh preference from the plugin's preference store.
	public static int getNormalRefresh() {
		return Activator.getDefault().getPreferenceStore().getInt("normalRefresh");
	}
	/**
	 * Re-positionnement des différents Id du processus et des actions.<br>
	 *
	 * Au clic sur un objet du diagramme, le moniteur recherche l'id de l'EObject
	 * selectionné par rapport aux différents Id d'instance de l'EObject présent
	 * dans la session sélectionnée dans la vue Sessions.
	 * L'Id d'une instance de processus est : actionProcessUniqueId.
	 * L'Id d'une instance d'action est : actionCodeUniqueId.
	 */
	public boolean searchId() {
		// Both ids are cleared first, so any failure below leaves them null; every path returns
		// false.
		actionProcessUniqueId = null;
		actionCodeUniqueId = null;

		String sessionID = null;

		if (EngineGlobal.getStatus() == EngineGlobal.STATUS_CONNECTED &&
			(sessionID = EngineVariable.INSTANCE.getSessionId()) != null
			&& EngineGlobal.engine != null) {
			try {
				// Resolve the instance ids of embedded processes by walking the
				// chain of context reference ids.

				if (EngineVariable.INSTANCE.getSelectedRootProcess() != null
					&& EngineVariable.INSTANCE.getSelectedRootProcess().getId() != null) {
					String actionProcessSrcId = EngineVariable.INSTANCE.getSelectedRootProcess().getId();

					Queue<String> ids2;

					// Multi-input editors supply a queue of context reference ids to resolve in
					// turn; any other editor gets a one-element queue holding the root process id.
					if (EngineVariable.INSTANCE.getSelectedEditor() instanceof MultipleEditorInputProvider) {
						ids2 = ((MultipleEditorInputProvider) EngineVariable.INSTANCE.getSelectedEditor())
								.getContextRefId();
					} else {
						ids2 = new LinkedList<String>(Collections.singletonList(actionProcessSrcId));
					}

					String currentProcessRealId = null;
					String currentProcessPath = null;

					// For each id, a remembered instance wins; a null id falls back to the root's
					// remembered instance. Otherwise the first instance of the root seeds the
					// result, and then the first instance of the id whose path starts with the
					// path chosen so far is taken. Any empty lookup nulls the result and stops.
					// For a plain editor with root P and nothing remembered, the result is the
					// first instance of P.
					while (!ids2.isEmpty()) {
						String currentId = ids2.poll();
						String preCurrentInstRealId = EngineVariable.INSTANCE.getAltIdToInstance(actionProcessSrcId);
						String currInstRealId = currentId == null ? null
								: EngineVariable.INSTANCE.getAltIdToInstance(currentId);

						if (currInstRealId != null) {
							// a real instance is found no need look further !
							currentProcessRealId = currInstRealId;
							continue;
						}

						if (currentId == null && preCurrentInstRealId != null) {
							currentProcessRealId = preCurrentInstRealId;
							continue;
						}

						// Resolving instance by querying the allocator.
						Map<String, Map<String, Object>> map = null;

						if (currentProcessRealId == null) {
							map = EngineGlobal.engine.getLstInstanciatedIds(sessionID, actionProcessSrcId);

							if (map == null || map.size() <= 0) {
								currentProcessRealId = null;
								break;
							}

							currentProcessRealId = map.keySet().iterator().next();
						}

						if (currentId == null) {
							continue;
						}

						map = EngineGlobal.engine.getLstInstanciatedIds(sessionID, currentId);

						if (map == null || map.size() <= 0) {
							currentProcessRealId = null;
							break;
						}

						String processId, processPath;

						for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
							processId = entry.getKey();
							Map<String, Object> subMap = entry.getValue();
							processPath = (String) subMap.get("name");

							// The first entry that matches in map iteration order wins, which
							// narrows each step to an instance nested under the previous one.
							if (currentProcessPath == null || processPath.startsWith(currentProcessPath)) {
								currentProcessRealId = processId;
								currentProcessPath = processPath;
								break;
							}
						}
					}

					actionProcessUniqueId = currentProcessRealId;
					try {
						// If this lookup throws a NullPointerException, the process id is cleared
						// and childIds keeps its previous value.
						childIds = EngineGlobal.engine.getLstChildIds(sessionID, actionProcessUniqueId);
					} catch (NullPointerException n) {
						actionProcessUniqueId = null;
					}

					if (EngineVariable.INSTANCE.getSelectedAction() != null &&
						EngineVariable.INSTANCE.getSelectedAction().getId() != null) {
						String id = null;
						MonitorCapability currentProcess = null;

						// When the selected action is neither the root nor the active process, its
						// remembered instance is used if it is a child of the process; otherwise
						// the first instance that is a child is used. Root-and-child actions fall
						// back instead to the first instance in the session.
						if (!EngineVariable.INSTANCE.getSelectedAction().isRootAndChild()) {
							// c'est un fils
							if (EngineVariable.INSTANCE.getSelectedAction().getId().equals(
								EngineVariable.INSTANCE.getSelectedRootProcess().getId())) {
								id = actionProcessUniqueId;
							} else if ((currentProcess = EngineVariable.INSTANCE.getSelectedActiveProcess()) != null &&
									EngineVariable.INSTANCE.getSelectedAction().getId().equals(currentProcess.getId())) {
								id = actionProcessUniqueId;
							} else {
								String currInstRealId =
										EngineVariable.INSTANCE.getAltIdToInstance(EngineVariable.INSTANCE.getSelectedAction()
												.getId());

								if (currInstRealId != null && childIds != null && childIds.contains(currInstRealId)) {
									id = currInstRealId;
								} else {
									id = getFirstUniqueId(EngineVariable.INSTANCE.getSelectedAction().getId());
								}
							}
						} else {

							String currInstRealId =
									EngineVariable.INSTANCE.getAltIdToInstance(EngineVariable.INSTANCE.getSelectedAction()
											.getId());

							if (currInstRealId != null && childIds != null && childIds.contains(currInstRealId)) {
								id = currInstRealId;
							} else {
								Map<String, Map<String, Object>> map =
										EngineGlobal.engine.getLstInstanciatedIds(sessionID, EngineVariable.INSTANCE
												.getSelectedAction().getId());

								if (map != null && map.size() > 0) {
									id = map.keySet().iterator().next();
								}
							}
						}

						actionCodeUniqueId = id;
						// Remembers the resolved instance, possibly null, so the next search
						// prefers it through getAltIdToInstance.
						EngineVariable.INSTANCE.putAltIdToInstance(EngineVariable.INSTANCE.getSelectedAction().getId(),
								actionCodeUniqueId);
					}

					return false;
				}
			} catch (Exception e1) {
				logger.log(Level.WARNING, "An exception occured : ", e1);
			}
		}

		return false;
	}

	private boolean isEditorSelected() {
		if (EngineVariable.INSTANCE.getSelectedEditor() != null)
			return true;
		else
			return false;
	}

	// Returns only the direct children of the selected diagram that are graphical edit parts;
	// nested parts are not visited. A diagram must be selected.
	private List<IGraphicalEditPart> getDiagramChildren(){
		return EngineVariable.INSTANCE.getSelectedDiagram().getChildren().stream()
				.filter(IGraphicalEditPart.class::isInstance)
				.map(e -> (IGraphicalEditPart)e)
				.toList();

	}
	// Resets every action figure to the default or selected color, restores its label to the plain
	// name (dropping any done/count suffix) and clears its statistics decorator. It acts only when
	// the diagram class has a public static MODEL_ID equal to "PROC", ignoring case. Reflection
	// failures are logged and leave the diagram untouched. It is reentrant under the lock when
	// called from refreshDiagram.
	public void razAllAction() {
		synchronized (lock) {
		if (isEditorSelected() && EngineVariable.INSTANCE.getSelectedDiagram() != null) {
			boolean active = false;

			try {
				Field tmp;
				tmp = EngineVariable.INSTANCE.getSelectedDiagram().getClass().getField("MODEL_ID");
				active = ((String)tmp.get(null)).toUpperCase().equals("PROC");

			} catch (SecurityException e) {
				logger.log(Level.WARNING, "An exception occured : ", e);
			} catch (NoSuchFieldException e) {
				logger.log(Level.WARNING, "An exception occured : ", e);
			} catch (IllegalArgumentException e) {
				logger.log(Level.WARNING, "An exception occured : ", e);
			} catch (IllegalAccessException e) {
				logger.log(Level.WARNING, "An exception occured : ", e);
			}
			if (active) {
				for (IGraphicalEditPart selectedElement : getDiagramChildren()) {
					EObject eob = selectedElement.resolveSemanticElement();
					if (eob != null) {
						MonitorCapability mc = Platform.getAdapterManager().getAdapter(eob, MonitorCapability.class);

						if (mc != null) {
							if (selectedElement.getSelected() == 0) {
								selectedElement.getFigure().setBackgroundColor(FigureColoringHelper.getColorAction());
							} else {
								selectedElement.getFigure().setBackgroundColor(FigureColoringHelper.getColorAction_Selected());
							}
							setActionLabel(selectedElement.getFigure(), mc.getName());
							EditPolicy ep = selectedElement.getEditPolicy("DecorationPolicy");
							if (ep instanceof IStatisticDecorator) {
								// The decorator is repainted only when setStat reports that its
								// value changed.
								if (((IStatisticDecorator) ep).setStat(null)) {
									if (ep instanceof IStatisticDecorator && ((IStatisticDecorator) ep) instanceof GraphicalEditPolicyEx) {
										((GraphicalEditPolicyEx) ((IStatisticDecorator) ep)).refresh();

									}
								}
							}
						}
					}
				}
			}
		}
	}

	}

	// Searches two levels down, the figure's children and then their children, and sets the text
	// of the first WrappingLabel found; deeper labels are never reached.
	private void setActionLabel(IFigure figure, String label) {
		for (Object f : figure.getChildren()) {
			if (f instanceof IFigure) {
				for (Object f2 : ((Figure) f).getChildren()) {
					if (f2 instanceof WrappingLabel) {
						((WrappingLabel) f2).setText(label);
						return;
					}
				}
			}
		}

	}

	// Returns the first instance id of srcId, in map iteration order, that is also a child of the
	// resolved process; null when none matches, when childIds is null, or when the lookup throws.
	public String getFirstUniqueId(String srcId) {
		String result = null;
		try {
			Map<String, Map<String, Object>> map =
					EngineGlobal.engine.getLstInstanciatedIds(EngineVariable.INSTANCE.getSessionId(), srcId);
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String _id = it.next();
				if (childIds == null)
					continue;
				for(String childId : childIds) {
					if (childId.equals(_id))
						return _id;
				}
			}
			return result;
		} catch (Exception e) {
			return result;
		}
	}

	private boolean colorChanged = false;


	// For each direct diagram child with a monitor id, looks at its instances that are children of
	// the process, counting them and those with status 1, collecting their statuses and
	// aggregating the statistics named in the monitorSumStat preference. It returns true if any
	// figure changed color. A selected root process is required, since it is dereferenced here.
	public boolean changeColor() throws RunProcessException {

		int actionStatus = ActionStatus.ACTION_NOT_GENERATED.getId();
		MonitorCapability monitor = null;
		boolean _return = false;
		if (EngineGlobal.getStatus() == EngineGlobal.STATUS_CONNECTED
				&& EngineVariable.INSTANCE.getSelectedRootProcess().hasChildrenToRefresh()) {
			for (IGraphicalEditPart selectedElement : getDiagramChildren()) {
				actionStatus = ActionStatus.ACTION_NOT_GENERATED.getId();
				if (selectedElement.resolveSemanticElement() != null) {
					monitor = Platform.getAdapterManager().getAdapter(selectedElement.resolveSemanticElement(), MonitorCapability.class);

					if (monitor != null && monitor.getId() != null) {
						boolean refreshDecoratorPolicy = false;
						Map<String, Map<String, Object>> map;
						try {
							map = EngineGlobal.engine.getLstInstanciatedIds(EngineVariable.INSTANCE.getSessionId(), monitor.getId());

							Iterator<String> it;
							int count = 0;
							int done = 0;
							String _id;
							String statsStr;
							Set<Integer> set = new HashSet<Integer>();
							int s = ActionStatus.ACTION_NOT_GENERATED.getId();
							if (map != null) {
								it = map.keySet().iterator();
								while (it.hasNext()) {

									_id = it.next();

									if (childIds != null) {
										for(String childId : childIds) {
											if (childId.equals(_id)) {
												count++;
												s = EngineGlobal.engine.getActionStatus(EngineVariable.INSTANCE.getSessionId(), _id);
												if (s == 1) {
													done++;
												}
												set.add(s);
												statsStr =
														Activator.getDefault().getPreferenceStore().getString("monitorSumStat");
												List<String> l = new ArrayList<String>();
												if (statsStr != null) {
													// The preference lists statistic names separated by
													// commas or newlines, trimmed before being sent to
													// aggregateVariables.
													for (String statSrt : statsStr.split("[,\n]")) {
														l.add(statSrt.trim());
													}
												}
												Collection<Map<String, Object>> _stats =
														EngineGlobal.getEngine().aggregateVariables(EngineVariable.INSTANCE.getSessionId(),
																_id, l, 1);
												if (_stats != null) {
													String val = null;
													// Only the last non-null aggregated variable is
													// kept, shown as its value followed by " rows".
													for (Map<String, Object> _map : _stats) {
														IVariable stat = ClientVariable.getVariable(_map);
														if (stat != null)
															val = stat.getValue() + " rows";
													}
													EditPolicy ep = selectedElement.getEditPolicy("DecorationPolicy");
													if (ep instanceof IStatisticDecorator) {
														refreshDecoratorPolicy = ((IStatisticDecorator) ep).setStat(val);
													}
												}
											}
										}
									}
								}
							}

							// Statuses combine by precedence -1, then -2, then -3, then 2. For
							// example, {1, -2, 2} gives -2 and {1, 2} gives 2; with only 1s, s
							// keeps the last status fetched, and with no matching instance it
							// stays ACTION_NOT_GENERATED.
							if (set.contains(-1)) {
								s = -1;
							} else if (set.contains(-2)) {
								s = -2;
							} else if (set.contains(-3)) {
								s = -3;
							} else if (set.contains(2)) {
								s = 2;
							}

							actionStatus = s;
							// The progress suffix appears only for several instances; for example,
							// 3 instances with 2 of status 1 give "name 2/3".
							if (count > 1) {
								setActionLabel(selectedElement.getFigure(), monitor.getName() + " " + done + "/" + count);
							}
						} catch (Exception e1) {
							logger.log(Level.WARNING, "An exception occured : ", e1);
						}
						if (changeFigureColor(selectedElement.getFigure(), actionStatus, monitor)) {
							_return = true;
						}

						if (refreshDecoratorPolicy) {
							EditPolicy ep = selectedElement.getEditPolicy("DecorationPolicy");
							if (ep instanceof GraphicalEditPolicyEx) {
								((GraphicalEditPolicyEx) ep).refresh();

							}
						}

					}
				}
			}
			return _return;

		} else {
			return _return;
		}
	}

	// Changes the figure only when its current background is non-null and differs from the status
	// color, removing the border as well; the returned flag drives the polling speed chosen in
	// refreshDiagram.
	public boolean changeFigureColor(IFigure figure, int actionStatus, MonitorCapability monitor) {
		boolean _return = false;
		Color newColor;
		newColor = Functions.getColorActionStatus(actionStatus, monitor.isToleratedError());

		if (figure != null && figure.getBackgroundColor() != null && !figure.getBackgroundColor().equals(newColor)) {
			_return = true;
			figure.setBackgroundColor(newColor);
			figure.setBorder(null);
		}
		return _return;
	}

	public void waitBeforRetryConnection(String msgPre, int sec) {

		// Runs sec + 1 times (sec down to 0), each sleeping one second before showing the
		// countdown message; it ends early once stop is set. An interrupt is logged and the
		// countdown continues.
		for (int _sec = sec; _sec >= 0 && !EngineGlobal.stop; _sec--) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "An exception occured : ", e);
			}

			final String msg = msgPre + Messages.bind(Messages.WatchEngine_31, _sec);
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					EngineView.setStatus(EngineView.WAITING_STATUS, msg, null, null);
				}
			});
		}

		// Shows the reconnecting status and waits one more second before returning to the connect
		// attempt.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				EngineView.setStatus(EngineView.RECONNECTING_STATUS, null, null, null);

			}
		});
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, "An exception occured : ", e);
		}

	}

	// Sets the session-matches-editor flag: false with no selected diagram, otherwise whether the
	// engine returns an instance map for the diagram's root element in the current session. The
	// flag is left as it was when the element, the monitor or the engine is missing, or when the
	// query fails.
	public void checkError4Session() {
		if (!EngineGlobal.isConnected()) {
			return;
		}

		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ISourceProviderService service = win.getService(ISourceProviderService.class);
		GenerateErrorLogEngine.SessionSourceProvider sessionSourceProvider =
				(GenerateErrorLogEngine.SessionSourceProvider) service
						.getSourceProvider("com.zenriza.ui.engine.handlers.sessionMatchEditorState");
		MonitorCapability monitor = null;

		if (EngineVariable.INSTANCE.getSelectedDiagram() == null) {
			sessionSourceProvider.setSessionMacthEditor(false);
		} else {
			if (EngineVariable.INSTANCE.getSelectedDiagram().resolveSemanticElement() != null) {
				monitor =
						Platform.getAdapterManager().getAdapter(
								EngineVariable.INSTANCE.getSelectedDiagram().resolveSemanticElement(),
								MonitorCapability.class);

				if (monitor != null && monitor.getId() != null && EngineGlobal.engine != null) {
					try {
						Map<String, Map<String, Object>> map =
								EngineGlobal.engine.getLstInstanciatedIds(EngineVariable.INSTANCE.getSessionId(), monitor.getId());
						sessionSourceProvider.setSessionMacthEditor(map != null);
					} catch (Exception ex) {
						logger.log(Level.WARNING, "An exception occured : ", ex);
					}
				}
			}
		}

	}

	// Called back by refreshDiagram for the listeners registered under the root process id; the
	// two constants name service properties for a model id and a session id.
	public static interface IUIListener {
		public static final String SERVICE_PROPERTY_MODEL_ID = "com.zenriza.ui.engine.IUIListener.modelId";
		public static final String SERVICE_PROPERTY_SESSION_ID = "com.zenriza.ui.engine.IUIListener.sessionId";

		public void refresh();
	}

	// Obtained through E4InjectorHelper in refreshDiagram, which calls only getListeners with the
	// root process id.
	public static interface ISessionListenerManager {
		public Collection<IUIListener> getListeners(String modelId);

		public Collection<IUIListener> getListenersBySession(String sessionId);
	}
}
