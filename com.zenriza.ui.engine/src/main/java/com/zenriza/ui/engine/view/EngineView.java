/*
 * Eclipse view that lists the known runtime engines in a combo, lets the user ping, open, connect
 * to or edit the selected one, and runs local start, stop and console commands. The combo is
 * filled by a background job that merges runtimes from the runtime registry with engines read from
 * the egc workspace file. That job runs after cache, registry, workspace, role or configuration
 * events. Connecting starts the shared WatchEngine on its own thread through EngineGlobal, which
 * also receives the status that setStatus shows. Widgets are built in createPartControl, and the
 * listeners added there and in createComboViewer are removed again in dispose.
 */
package com.zenriza.ui.engine.view;

import com.zenriza.administration.AdministrationHelper;
import com.zenriza.administration.AdministrationListener;
import com.zenriza.engine.command.EngineCommandsRemote;
import com.zenriza.engine.core.common.CommonVersion;
import com.zenriza.ui.conf.custom.preference.ConfPreferenceConstants;
import com.zenriza.ui.conf.custom.tool.ConfUtil;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.custom.out.INoPropertySheetProvider;
import com.zenriza.ui.custom.out.IndyEventManager;
import com.zenriza.ui.custom.out.Util;
import com.zenriza.ui.engine.Activator;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.EventDispatcher.RuntimeEvent;
import com.zenriza.ui.engine.EventDispatcher.RuntimeEventType;
import com.zenriza.ui.engine.EventDispatcher.RuntimeListener;
import com.zenriza.ui.engine.Messages;
import com.zenriza.ui.engine.WatchEngine;
import com.zenriza.ui.engine.internal.EnvironmentConfiguration.EngineInfoWrapper;
import com.zenriza.ui.out.qa.InternalIdentifier;
import com.drarara.xdi.designer.core.indexation.IMdTechRegistry;
import com.drarara.xdi.designer.core.models.InternalResourceURIConverter;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.ICacheService.ICacheServiceListener;
import com.drarara.xdi.designer.core.services.IEnvironmentConfiguration;
import com.drarara.xdi.designer.core.services.IEvaluationConfigurationService;
import com.drarara.xdi.designer.core.services.IEvaluationConfigurationService.IConfigurationChangeListener;
import com.drarara.xdi.designer.core.services.IInternalResourceRegistry;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistry;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryBatchEventListener;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryItemEventListener;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey;
import com.drarara.xdi.designer.core.services.registry.RuntimeEngine;
import com.drarara.xdi.designer.core.services.registry.RuntimeEngine.RuntimeEngineKey;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.core.utils.EMFResourceUtil;
import com.drarara.xdi.designer.core.utils.RuntimeLocationHelper;
import com.drarara.xdi.engine.common.EngineFactory;
import com.torrimex.egc.EgcPackage;
import com.torrimex.egc.Engine;
import com.torrimex.egc.util.EgcResourceFactoryImpl;
import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.console.IOConsolePage;
import org.eclipse.ui.internal.console.IOConsoleViewer;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.log.LogService;

/**
 * Registers itself as the listener for registry item and batch events, evaluation configuration
 * changes, administration role changes and cache lifecycle events. Most of these callbacks end by
 * scheduling the runtime refresh job.
 */
public class EngineView extends ViewPart implements
		INoPropertySheetProvider,
		IRegistryItemEventListener,
		IConfigurationChangeListener,
		AdministrationListener,
		ICacheServiceListener,
		IRegistryBatchEventListener {

	private static final String ICONS_ENGINE_SSL_CONNECTED = "icons/EngineSSLConnected16x16.png";
	private static final String ICONS_CONNECTION_TRY2 = "icons/ConnectionTry2_16x16.png";
	private static final String ICONS_CONNECTION_TRY = "icons/ConnectionTry1_16x16.png";
	private static final String ICONS_ENGINE_NOT_CONNECTED = "icons/EngineNotConnected16x16.png";
	private static final String ICONS_ENGINE_CONNECTED = "icons/EngineConnected16x16.png";
	private static final String DEFAULT_RUNTIME_ENGINE_MD_ID="UUID_MD_RUNTIME_EMBEDDED";
	private static final String DEFAULT_RUNTIME_ENGINE_MD_NAME="Embedded Runtime - admin user";
	
	private enum CommandType {START_ENGINE, STOP_ENGINE, START_BASE, STOP_BASE};
	
	private final Logger logger = LogManager.getLogger(EngineView.class);
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.zenriza.ui.custom.engine.EngineView";

	/**
	 * Reads the cache state first, so that the first refresh is not skipped when the cache was
	 * already initialised before the view existed. The view is then published as an OSGi
	 * ICacheServiceListener service so that it receives cache callbacks.
	 */
	public EngineView() {
		// The injector lookup can yield null while the platform is shutting down; the
		// NullPointerException is logged and cacheInited stays false.
		try {
			cacheInited = E4InjectorHelper.getService(ICacheService.class).isInit();
		}catch (NullPointerException ex) {
			//service not available at shutdown
			logger.warn("unexpected", ex);
		}
		serviceRegistration = Activator.getDefault()
				.getBundle()
				.getBundleContext()
				.registerService(ICacheService.ICacheServiceListener.class, this, null);
	}

	/**
	 * Undoes the registrations made in the constructor, createComboViewer and createPartControl,
	 * and stops the watcher thread. It assumes the constructor's service registration succeeded,
	 * because serviceRegistration is dereferenced without a check.
	 */
	@Override
	public void dispose() {
		serviceRegistration.unregister();
		serviceRegistration = null;
		AdministrationHelper.removeListener(this);
		E4InjectorHelper.getService(IEvaluationConfigurationService.class)
					.removeListener(this);
		IRegistry<RuntimeEngine> reg = 
				E4InjectorHelper.getService(IRegistryService.class)
					.getRegistry(RuntimeEngine.class);
		if (reg != null) {
			// The pending refresh job is cancelled only inside this branch, that is, only when the
			// runtime registry still exists.
			reg.removeRegistryItemEventListener(this);
			reg.removeRegistryBatchEventListener(this);
			if (refreshRuntimeJob != null) {
				refreshRuntimeJob.cancel();
			}
		}
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		// Setting the shared stop flag and then interrupting the thread are the two signals the
		// WatchEngine thread receives to end its loop.
		EngineGlobal.stop = true;
		if (EngineGlobal.thread != null) {
			EngineGlobal.thread.interrupt();
		}
		super.dispose();
		processMap.clear();
		if (runtimeListener != null) {
			Activator.getDefault().getDispatcher().removeRuntimeListeners(runtimeListener);
		}

	}

	private Composite top = null;
	private Button cbConnectToEngine = null;
	/**
	 * Static, like the other status widgets, so that the static setStatus can reach them; they
	 * always point at the widgets of the most recently created view.
	 */
	private static Label lStatus = null;
	private static Button cbRefreshDiagram = null;
	private ComboViewer cvReport;

	IWorkbenchPage workbenchPage;
	/**
	 * Lazily created resource set reused by every refresh to reload the egc file;
	 * doRefreshRuntimes unloads the previous copy before each reload.
	 */
	private ResourceSetImpl rs;
	/**
	 * Both flags are volatile because listener callbacks write them on their own threads while the
	 * refresh job reads them on a worker thread.
	 */
	private volatile boolean cacheInited = false;
	private volatile boolean runtimeRegistryChanged = false;

	/**
	 * Registered for POST_CHANGE in createComboViewer; it schedules a runtime refresh only when
	 * the visitor found a change to the configured egc file. A failing visit is printed and
	 * ignored.
	 */
	protected IResourceChangeListener resourceChangeListener = event -> {
		IResourceDelta delta = event.getDelta();
		try {
			ResourceDeltaVisitor visitor = new ResourceDeltaVisitor();
			delta.accept(visitor);

			if (!visitor.getChangedResources().isEmpty()) {
				refreshRuntimes();
			}
		} catch (CoreException exception) {
			exception.printStackTrace();
		}
	};

	/**
	 * Collects the URIs of changed workspace files whose full path equals the configured egc file;
	 * any other file is ignored.
	 */
	class ResourceDeltaVisitor implements IResourceDeltaVisitor {

		protected ArrayList<URI> changedResources = new ArrayList<URI>();

		public boolean visit(IResourceDelta delta) {
			// Consider only file changes
			if (delta.getResource().getType() == IResource.FILE) {
				// Added and removed files always count, but a CHANGED delta whose flags are
				// exactly MARKERS is skipped, so marker-only updates never trigger a refresh.
				if (delta.getKind() == IResourceDelta.REMOVED || delta.getKind() == IResourceDelta.ADDED
						|| (delta.getKind() == IResourceDelta.CHANGED && delta.getFlags() != IResourceDelta.MARKERS)) {

					// For a move the destination path is used, so a file moved onto the egc
					// location still matches.
					IPath path = delta.getMovedToPath() != null ? delta.getMovedToPath() : delta.getFullPath();
					URI uri = URI.createURI(path.toString());
					URI uri2 = ConfUtil.getEgcURI();
					// Workspace full paths begin with a slash and the egc URI does not. For
					// example, an egc URI "proj/conf.egc" matches the delta path "/proj/conf.egc".
					if (uri != null && uri2 != null &&  uri.toString().equals("/" + uri2.toString())) {
						// Only consider changes for the egc file
						changedResources.add(uri);
					}
				}
			}
			// Returning true makes the delta walk continue into child resources, which is how
			// folders reach their files.
			return true;
		}

		public Collection<URI> getChangedResources() {
			return changedResources;
		}
	}
	/**
	 * Wrapper of the engine selected in the combo; it is set by the selection listener and read by
	 * ping, open, connect and configuration changes, and it stays null until the first selection.
	 */
	private EngineInfoWrapper reportEngine;

	/**
	 * Configures the runtime combo viewer and registers the listeners that keep
	 * its content up to date.
	 */

	public Control createComboViewer(ComboViewer cv) {
		// These registrations are undone in dispose, so this method must be called once per view
		// instance.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
		ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
		cv.setLabelProvider(new AdapterFactoryLabelProvider(adapterFactory));
		cv.setContentProvider(new ArrayContentProvider());
		// When the registry is missing, the view gets no item or batch events and relies on cache
		// and workspace events alone.
		IRegistry<RuntimeEngine> reg = E4InjectorHelper.getService(IRegistryService.class).getRegistry(RuntimeEngine.class);
		if (reg != null) {
			reg.addRegistryItemEventListener(this);
			reg.addRegistryBatchEventListener(this);
		}
		E4InjectorHelper.getService(IEvaluationConfigurationService.class).addListener(this);
		return cv.getControl();
	}
	
	/**
	 * Pushes the newly selected engine into the shared environment configuration; it does nothing
	 * until a selection exists.
	 */
	private void handleExecuteEngineChanged() {
		if (reportEngine != null) {
			E4InjectorHelper.getService(IEnvironmentConfiguration.class).setEngineConfiguration(reportEngine);
		}
	}

	/**
	 * The "qa" data entry tags the widget with an identifier; clicking runs the preference-defined
	 * command with the given synchronous flag and no extra arguments.
	 */
	public Button createCommandButton(Composite parent, String label, String id, boolean synchro, String internalIfForQA) {
		Button b = new Button(parent, SWT.BORDER);
		b.setText(label);
		b.setData("qa", internalIfForQA);
		b.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {

				executeCommand(id, synchro);
			}
		});
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		b.setLayoutData(gridData);
		return b;
	}

	/**
	 * Last process started for each full command string, so that launching the same command again
	 * first destroys its previous process. Entries are replaced, never removed, until dispose
	 * clears the map.
	 */
	Map<String, Process> processMap = new HashMap<String, Process>();
	private static Label lStatusIcon;

	/**
	 * Resolves the command text from the preference keyed by id and appends each argument after a
	 * space, then launches it with the current environment plus JAVA_HOME, in the runtime location
	 * directory. Any failure is written to the "Command Console" instead of being thrown.
	 */
	public Thread executeCommand(String id, boolean synchro, String... args) {

		StringBuilder b = new StringBuilder();
		// A null args array, as passed by the stop button when no credentials exist, adds nothing.
		// For example, id "engineStopCommand" with args "-user", "u" gives the preference value
		// followed by " -user u".
		if (args != null) {
			for (String s : args) {
				b.append(" ");
				b.append(s);
			}
		}
		String command = ConfPreferenceConstants.getString(id) + b.toString();

		// The lookup uses the full command with its arguments, so the same id with different
		// arguments is tracked as a separate process.
		Process internalProc = processMap.get(command);
		if (internalProc != null) {
			internalProc.destroy();
		}
		Runnable run = () -> {
			Runtime rt = Runtime.getRuntime();
			try {
				Map<String, String> map = System.getenv();
				// One extra slot is reserved for the JAVA_HOME entry appended after the inherited
				// variables.
				String[] envs = new String[map.size() + 1];

				int l = 0;
				for (Entry<String, String> entry : map.entrySet()) {
					envs[l++] = entry.getKey() + "=" + entry.getValue();
				}
				// JAVA_HOME points at the Java home of the running platform, taken from the bundle
				// context; a missing property makes trim throw, and that lands in the catch below.
				String javaHome = Activator.getDefault().getBundle().getBundleContext().getProperty("java.home").trim();
				envs[l++] = "JAVA_HOME=" + javaHome;

				// Runtime.exec with a single string splits the command on whitespace, so arguments
				// containing spaces become several tokens.
				processMap.put(command, rt.exec(command, envs, RuntimeLocationHelper.getRuntimeLocation()));
			} catch (Exception e1) {
				// The console is found or created by name, activated so the user sees it, and
				// receives the exception message.
				MessageConsole ms = Util.findConsole("Command Console");
				ms.activate();
				try(MessageConsoleStream mcs = ms.newMessageStream()) {
					mcs.write(e1.getMessage());
				} catch (IOException e) {
					logger.warn("unexpected", e);
				} 
			}

		};
		// In synchronous mode the launch runs on the caller's thread and null is returned;
		// otherwise the started thread is returned. Either way only the launch is awaited, not the
		// process's end.
		if (synchro) {
			run.run();
			return null;
		} else {
			Thread thread = new Thread(run);
			thread.start();
			return thread;
		}
	}

	/**
	 * Reachability is signalled by the absence of an exception: it returns true once
	 * EngineFactory.getEngine returns and discards the engine. Callers treat any thrown exception
	 * as unreachable.
	 */
	public boolean ping(EngineInfoWrapper engine) throws Exception {
		Map<String, String> credentials = new HashMap<>();
		// Credentials are sent only for a non-empty login; a null or empty login connects with an
		// empty map.
		if (engine.getLogin() != null) {
			if (!engine.getLogin().isEmpty()) {
				credentials.put("user", engine.getLogin());
				credentials.put("password", engine.getPassword());
			}
		}

		// The port is parsed here, so a non-numeric port throws NumberFormatException to the
		// caller.
		EngineFactory.getEngine(engine.getHost(), Integer.valueOf(engine.getPort()), credentials);
		return true;
	}

	/**
	 * Modal, resizable dialog with four buttons that start or stop the local engine and the demo
	 * databases through preference-defined commands.
	 */
	class CommandDialog extends Dialog {
		private String title;

		public CommandDialog(Shell parentShell, String string) {
			super(parentShell);
			setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE);
			title = string;
		}
		
		/**
		 * Maps each action to the preference key holding its command; the "win32" platform uses
		 * the plain key, and every other OS uses the key ending in "Linux".
		 */
		private String getCommandIdForRunningOs(CommandType cmdtype) {
			boolean isWindows = "win32".equals(Platform.getOS());
			switch (cmdtype) {
			case START_ENGINE :
				return isWindows ? "engineStartCommand" 
						: "engineStartCommandLinux" ;
			case STOP_ENGINE :
				return isWindows ? "engineStopCommand" 
						: "engineStopCommandLinux" ;
			case START_BASE :
				return isWindows ? "demoStartCommand" 
						: "demoStartCommandLinux" ;
			case STOP_BASE :
				return isWindows ? "demoStopCommand" 
						: "demoStopCommandLinux" ;
			default :
				return null;
			}
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);

			Button b = new Button(composite, SWT.BORDER);
			b.setData("qa", InternalIdentifier.RUNTIME_VIEW_BUTTON_START_LOCAL_RUNTIME.getId());
			b.setText(Messages.EngineView_17);
			b.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseUp(MouseEvent e) {
					// The check pings the first combo element, which after sorting is the default
					// runtime when one exists. The start command runs only when that ping fails;
					// otherwise an error dialog is shown.
					boolean ping = false;
					try {
						ping = ping(new EngineInfoWrapper(cvReport.getElementAt(0)));
					} catch (Exception e1) {
						logger.debug("unexpected", e1);
					}
					if (!ping) {
						// The start command runs synchronously, so the dialog waits until the
						// process has been launched.
						executeCommand(getCommandIdForRunningOs(CommandType.START_ENGINE), true);
					} else {
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								Messages.EngineView_18, Messages.EngineView_19);
					}
				}
			});
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			b.setLayoutData(gridData);

			Button b2 = new Button(composite, SWT.BORDER);
			b2.setData("qa", InternalIdentifier.RUNTIME_VIEW_BUTTON_STOP_LOCAL_RUNTIME.getId());
			b2.setText(Messages.EngineView_21);
			b2.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseUp(MouseEvent e) {
					boolean ping = false;
					try {
						ping = ping(new EngineInfoWrapper(cvReport.getElementAt(0)));
					} catch (Exception e1) {
						logger.debug("unexpected", e1);
					}
					if (!ping) {
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								Messages.EngineView_22, Messages.EngineView_23);
					} else {
						// Stopping needs a reachable engine. Credentials of the default runtime
						// are appended as "-user" and "-password" arguments only when its password
						// is non-null, and null is passed otherwise.
						AtomicReference<RuntimeEngine> defaultEngine = getDefaultRuntimeEngine();
						String[] defaultRuntimeCredentials = null;
						 if (defaultEngine.get() != null && defaultEngine.get().getPassword() != null) {
							 defaultRuntimeCredentials = new String[]{"-user", defaultEngine.get().getUser(),
									 "-password", defaultEngine.get().getPassword()};
						 } 
						executeCommand(getCommandIdForRunningOs(CommandType.STOP_ENGINE), true, 
								defaultRuntimeCredentials);
					}
				}

			});
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			b2.setLayoutData(gridData);

			// Both demo database buttons run their commands synchronously with no extra arguments.
			createCommandButton(composite, Messages.EngineView_25, getCommandIdForRunningOs(CommandType.START_BASE), true, InternalIdentifier.RUNTIME_VIEW_BUTTON_START_DEMO_DATABASES.getId());
			createCommandButton(composite, Messages.EngineView_26, getCommandIdForRunningOs(CommandType.STOP_BASE), true, InternalIdentifier.RUNTIME_VIEW_BUTTON_STOP_DEMO_DATABASES.getId());

			return composite;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			if (title != null) {
				shell.setText(title);
			}
		}
	}

	/**
	 * Created once by createStartDialogButton and reopened on every click, so it keeps the shell
	 * that was active when it was built.
	 */
	private CommandDialog diag = null;
	/**
	 * Kept so that dispose can remove it from the dispatcher.
	 */
	private RuntimeListener runtimeListener;

	/**
	 * Codes accepted by setStatus; any other value leaves the icon unchanged and shows only the
	 * optional message.
	 */
	public static final int CONNECTED_STATUS = 0;
	public static final int DISCONNECTED_STATUS = 1;
	public static final int CONNECTING_STATUS = 2;
	public static final int RECONNECTING_STATUS = 3;
	public static final int DISCONNECTING_STATUS = 4;
	public static final int WAITING_STATUS = 5;
	public static final int SSL_CONNECTED_STATUS = 6;

	/**
	 * Adds a button without layout data to the given parent; a click opens the interactive command
	 * console.
	 */
	public void createStartCommandButton(Composite parent) {
		Button cmdButton = new Button(parent, SWT.NONE);
		cmdButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				executeStartCommand();

			}
		});
		cmdButton.setText(Messages.EngineView_27);

	}

	/**
	 * Replaces the "RuntimeCommand" console with a fresh one and runs a remote command session on
	 * a new thread. That session reads input typed into the console and writes its output back to
	 * it.
	 */
	public void executeStartCommand() {
		try {
			// Passing true discards any previous console of that name, so earlier output is not
			// kept.
			final IOConsole c = findIOConsole("RuntimeCommand", true);

			c.activate();
			// Polls every 10 ms on the calling thread until the previous session thread ends, so
			// the caller is blocked until it has finished.
			if (thread != null) {
				while (thread.isAlive()) {
					Thread.sleep(10);
				}
			}
			thread = new Thread() {
				@Override
				public void run() {
					try(PrintStream ps = new PrintStream(c.newOutputStream())) {
						EngineCommandsRemote ec = new EngineCommandsRemote(c.getInputStream(), ps) {
							@Override
							protected boolean checkLine(String line, PrintStream out) {
								// Any input line containing "schedule" is refused with a message
								// when the scheduler permission is missing; every other line is
								// handled by the base class.
								if (line.contains("schedule")) {
									if(!AdministrationHelper.supportScheduler()) {
										out.println(Messages.EngineView_scheduler_permission_missing);
										return false;
									}
								}
								return super.checkLine(line, out);
							}
						};
						ec.executeNew();
					}
				}
			};

			thread.start();
		} catch (Exception e1) {
			// The interrupt flag is restored before the error dialog so that callers further up
			// can still see the interruption.
			if(e1 instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.EngineView_29, e1.getMessage());
		}

	}

	/**
	 * Last session thread started by executeStartCommand, kept so that a new session waits for it
	 * to end.
	 */
	Thread thread;

	/**
	 * With removeIfExists false the first console matching the name is returned; with true every
	 * match is removed and a new one is always created and registered. Matches are cast to
	 * IOConsole, so a console of another type with the same name throws ClassCastException.
	 */
	public static IOConsole findIOConsole(String name, boolean removeIfExists) {
		// locate the workbench's default console plugin
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		for (int i = 0; i < existing.length; i++) {
			if (name.equals(existing[i].getName())) {
				if (removeIfExists) {
					conMan.removeConsoles(new IConsole[] { (IOConsole) existing[i] });
				} else {
					return (IOConsole) existing[i];
				}
			}
		}
		// create a new console whose view keeps the caret at the end of the output
		IOConsole myConsole = new IOConsole(name, (ImageDescriptor) null) {

			@Override
			public IPageBookViewPage createPage(IConsoleView view) {
				IOConsolePage p = new IOConsolePage(this, view) {

					@Override
					protected TextConsoleViewer createViewer(Composite parent) {
						IOConsoleViewer v = new IOConsoleViewer(parent, (TextConsole) getConsole());
						// Every text change moves the caret to the end, so the view follows new
						// output and typed input goes to the end.
						v.addTextListener(event -> {
							 StyledText text = v.getTextWidget();
								text.setCaretOffset(text.getCharCount());				
						}
			);
						return v;
					}

				};

				return p;
			}
		};
		conMan.addConsoles(new IConsole[] { myConsole });
		return myConsole;
	}

	/**
	 * Builds the dialog before the button exists; openEnironmentDialog depends on this having run,
	 * because diag is null before that.
	 */
	public void createStartDialogButton(Composite parent) {

		diag = new CommandDialog(Display.getCurrent().getActiveShell(), Messages.EngineView_30);
		Button openStart = new Button(parent, SWT.NONE);
		openStart.setText(Messages.EngineView_31);
		openStart.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				openEnironmentDialog();

			}
		});
	}

	public void openEnironmentDialog() {

		diag.open();

	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The grid has three columns: combo, ping button and open button, with the grouped
		// connection controls and two button rows below.
		setTitleToolTip(getTitle());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zenriza.ui.help.redirects/designer/runtime-view");

		top = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		top.setLayout(gridLayout);


		cvReport = new ComboViewer(top);
		// Must run before the selection listener and refreshRuntimes, since it installs the
		// providers and registry listeners the combo relies on.
		createComboViewer(cvReport);
		
		GridData aGridData = new GridData();
		aGridData.grabExcessHorizontalSpace = true;
		aGridData.horizontalAlignment = GridData.FILL;
		cvReport.getControl().setLayoutData(aGridData);

		// Each selection builds a new wrapper and forwards it to the environment configuration, so
		// the rest of the view always acts on the latest choice.
		cvReport.addSelectionChangedListener(event -> {
			reportEngine = new EngineInfoWrapper(cvReport.getStructuredSelection().getFirstElement());
			handleExecuteEngineChanged();
		});
		// Runtime selection can be turned off by the administration role; handleRoleChanged
		// re-evaluates this later.
		cvReport.getCombo().setEnabled(AdministrationHelper.supportRuntimeSelection());
		AdministrationHelper.addListener(this);

		// Ping button
		Button pingButton = new Button(top, SWT.NONE);
		// A successful ping shows an information dialog, and any exception, including one caused
		// by a null reportEngine, is shown as an error dialog.
		pingButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				try {
					ping(reportEngine);
					MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							Messages.EngineView_33, Messages.EngineView_34);
				} catch (Exception e1) {
					MessageDialog.openError(getSite().getShell(), Messages.EngineView_35, e1.getMessage());
				}
			}
		});
		pingButton.setText(Messages.EngineView_36);

		
		
		Button openButton = new Button(top, SWT.NONE);
		// Sends an open event carrying the selected engine's host, port, name, login and password
		// to the dispatcher.
		openButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				RuntimeEvent ev = new RuntimeEvent();
				ev.type = RuntimeEventType.open;
				ev.host = reportEngine.getHost();
				ev.port = reportEngine.getPort();
				ev.name = reportEngine.getName();
				ev.password = reportEngine.getPassword();
				ev.user = reportEngine.getLogin();
				Activator.getDefault().getDispatcher().dispatchEvent(ev);
			}
		});
		openButton.setText(Messages.EngineView_37);
		// The open button starts disabled, and the runtime listener below enables it on a connect
		// event and disables it on a disconnect event.
		openButton.setEnabled(false);
		runtimeListener = (event) -> {
			if (event.type == RuntimeEventType.connect) {
				openButton.setEnabled(true);
			} else if (event.type == RuntimeEventType.disconnect) {
				openButton.setEnabled(false);
			}

		};
		Activator.getDefault().getDispatcher().addRuntimeListeners(runtimeListener);

		
		Group connectGroup = new Group(top, SWT.NONE);
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		gridData2.horizontalSpan = 3;
		connectGroup.setLayoutData(gridData2);
		connectGroup.setLayout(new GridLayout(1, false));

		Composite connectAndRefesh = new Composite(connectGroup, SWT.NONE);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		connectAndRefesh.setLayoutData(gridData3);
		RowLayout rl = new RowLayout();
		rl.marginBottom = 0;
		rl.marginHeight = 0;
		rl.marginRight = 0;
		rl.marginLeft = 0;
		rl.marginTop = 0;
		rl.marginWidth = 0;
		connectAndRefesh.setLayout(rl);

		Composite status = new Composite(connectGroup, SWT.NONE);
		GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
		status.setLayoutData(gridData4);
		GridLayout gl = new GridLayout(2, false);
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginTop = 0;
		gl.marginWidth = 0;
		status.setLayout(gl);



		Composite connectComposite = new Composite(connectAndRefesh, SWT.NONE);
		gl = new GridLayout(2, false);
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginTop = 0;
		gl.marginWidth = 0;
		connectComposite.setLayout(gl);
		cbConnectToEngine = new Button(connectComposite, SWT.CHECK);
		cbConnectToEngine.setData("qa", InternalIdentifier.RUNTIME_VIEW_CHECKBOX_CONNECT_RUNTIME.getId());
		GridData gridData5 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
		cbConnectToEngine.setLayoutData(gridData5);
		cbConnectToEngine.setText(Messages.EngineView_39);

		Composite refreshComposite = new Composite(connectAndRefesh, SWT.NONE);
		gl = new GridLayout(2, false);
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginTop = 0;
		gl.marginWidth = 0;
		refreshComposite.setLayout(gl);



		cbRefreshDiagram = new Button(refreshComposite, SWT.CHECK);
		cbRefreshDiagram.setText("dddddd");
		cbRefreshDiagram.setData("qa", InternalIdentifier.RUNTIME_VIEW_CHECKBOX_REFRESH_DIAGRAM.getId());
		GridData gridData6 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
		cbRefreshDiagram.setLayoutData(gridData6);
		cbRefreshDiagram.setEnabled(false);
		// The initial state comes from the "runtimeRefreshDiagram" preference and is copied to
		// EngineVariable; the box stays disabled until a connection starts.
		cbRefreshDiagram.setSelection(Activator.getDefault().getPreferenceStore()
				.getBoolean("runtimeRefreshDiagram"));
		EngineVariable.INSTANCE.setRefreshDiagram(cbRefreshDiagram.getSelection());
		// Toggling clears ActionView, stores the new flag, and fires a RefreshEvent so that
		// listeners redraw.
		cbRefreshDiagram.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ActionView.removeAll();
				EngineVariable.INSTANCE.setRefreshDiagram(cbRefreshDiagram.getSelection());
				IndyEventManager.INSTANCE.handleEvent("EngineListener", "RefreshEvent");
			}
		});
		cbRefreshDiagram.setText(Messages.EngineView_42);


		// Label
		lStatusIcon = new Label(status, SWT.NONE);
		GridData gridData7 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		lStatusIcon.setLayoutData(gridData7);

		lStatus = new Label(status, SWT.NONE);
		GridData gridData8 = new GridData(GridData.FILL_HORIZONTAL);
		gridData8.horizontalSpan = 1;
		lStatus.setLayoutData(gridData8);

		// The first status call needs lStatus and lStatusIcon, so it must follow their creation.
		setStatus(DISCONNECTED_STATUS,null,null,null);


		// A new WatchEngine is stored globally; startListener later runs it on a fresh thread.
		EngineGlobal.watchEngine = new WatchEngine();

		// Checking locks the combo, so the connected runtime cannot change, and starts the
		// watcher. Unchecking stops it and then restores the combo according to the administration
		// role. Programmatic reconnects elsewhere reuse this listener through notifyListeners.
		cbConnectToEngine.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (cbConnectToEngine.getSelection()) {
					cvReport.getCombo().setEnabled(false);
					getRefreshDiagram().setEnabled(true);
					startListener();
				} else {
					stopListener();
					getRefreshDiagram().setEnabled(false);
					cvReport.getCombo().setEnabled(AdministrationHelper.supportRuntimeSelection());
					ActionView.removeAll();
				}

			}
		});

		Composite down = new Composite(top, SWT.NONE);
		down.setLayout(new FillLayout());
		GridData gridData9 = new GridData(GridData.FILL_HORIZONTAL);
		gridData9.horizontalSpan = 4;
		down.setLayoutData(gridData9);

		createStartDialogButton(down);
		createEditConnection(down);

		Composite downdown = new Composite(top, SWT.NONE);
		downdown.setLayout(new FillLayout());
		GridData gridData10 = new GridData(GridData.FILL_HORIZONTAL);
		gridData10.horizontalSpan = 4;
		downdown.setLayoutData(gridData10);

		createStartCommandButton(downdown);
		// Fills the combo; the work runs later on a job thread and the result is applied through
		// asyncExec.
		refreshRuntimes();

	}

	private void createEditConnection(Composite down) {
		Button bEditConnection = new Button(down, SWT.NONE);
		bEditConnection.setText(Messages.EngineView_43);
		bEditConnection.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				openConfigurationEditor();
			}
		});
	}

	/**
	 * Tries three paths in turn. It opens the registry runtime's source file in the MD editor,
	 * else the egc workspace file in its default editor, else it runs the runtime wizard.
	 */
	public void openConfigurationEditor() {
		// The selection can be empty, in which case the wrapper is built from null.
		EngineInfoWrapper wrapper = new EngineInfoWrapper(((IStructuredSelection)cvReport.getSelection()).getFirstElement());
		
		IRegistry<RuntimeEngine> registry = 
				E4InjectorHelper
				.getService(IRegistryService.class)
					.getRegistry(RuntimeEngine.class);
		if (registry != null) {	
			// A registry entry matches when its key's string form equals the wrapper id; only the
			// first match is used.
			List<RuntimeEngine> l = registry.find(o -> {
				if (o instanceof RuntimeEngineKey) {
					RuntimeEngineKey rek = (RuntimeEngineKey)o;
					return rek.toString().equals(wrapper.getId());
				}
				return false;
			});
			if (l != null && !l.isEmpty()) {
				// The provider file ID is resolved through the cache service; a null URI falls
				// through to the workspace paths.
				String fileId = l.get(0).getKey().getProviderFileID();
				URI uri = E4InjectorHelper
						.getService(ICacheService.class)
							.findResourceURIByFileId(fileId);
				if (uri != null) {
					URIEditorInput input = new URIEditorInput(uri);
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try {
						page.openEditor(input, "com.torrimex.md.presentation.MdEditorID");
						return;
					} catch (PartInitException e) {
						logger.warn("unexpected", e);
					}
				}
			}
		}
		
		// The configured egc path is looked up in the workspace; the editor is opened only when
		// both the file and a wrapper id exist.
		IResource workspaceResource = ResourcesPlugin.getWorkspace().getRoot()
				.findMember(new Path(ConfUtil.getEgcURI().toString()));
		if (workspaceResource != null 
				&& wrapper.getId() != null) {
			if (workspaceResource instanceof IFile) {
				IFile modelFile = (IFile) workspaceResource;
				if (modelFile.exists()) {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try {
						page.openEditor(new FileEditorInput(modelFile),PlatformUI
								.getWorkbench().getEditorRegistry().getDefaultEditor(modelFile.getFullPath().toString()).getId());
					} catch (PartInitException e) {
						logger.warn("unexpected", e);
					}
				}
			}
		}else {
			
			// The wizard receives every registered runtime, or null when the registry is
			// unavailable.
			List<RuntimeEngine> runtimeList = null;
			if (registry != null 
					&& registry.getAll() != null) {
				runtimeList = registry.getAll();
			}

			final IWorkbenchWindow activeWorkbenchWindow= Workbench.getInstance().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow == null) {
				return;
			}
			ISelection selection = StructuredSelection.EMPTY;
			IMdTechRegistry techRegistry = E4InjectorHelper
					.getService(ICacheService.class)
						.getMdTechRegistry();
			List<URI> uris = techRegistry.getTechUris();
			Tech runtimeTech = null;
			// The first tech URI whose last segment contains "runtime.tech" is loaded in a fresh
			// resource set, and its root becomes both the wizard's tech and its initial selection.
			for (URI uri : uris) {
				if (!uri.lastSegment().contains("runtime.tech")) {
					continue;
				}
				ResourceSet rs = new ResourceSetImpl();
				rs.setURIConverter(new InternalResourceURIConverter());
				Resource resource = rs.getResource(uri, true);
				runtimeTech = (Tech) EMFResourceUtil.getRootElement(resource);
				selection = new StructuredSelection(runtimeTech);
				break;
			}
			IInternalResourceRegistry reg = 
					E4InjectorHelper
					.getService(IInternalResourceRegistry.class);
			if (runtimeTech != null && workspaceResource != null) {
				// The wizard takes the tech's first level, so the tech must declare at least one
				// level.
				Level runtimeLevel = runtimeTech.getLevel().get(0);
				RuntimeWizard mdWizard = new RuntimeWizard(runtimeList);
				mdWizard.setDefaultTech(reg.getProvidingComponent(runtimeTech.getId()), runtimeLevel, runtimeTech);
				mdWizard.init(activeWorkbenchWindow.getWorkbench(), (IStructuredSelection) selection, "_UI_Wizard_runtime_label");

				WizardDialog wd = new WizardDialog(new Shell(), mdWizard);
				if (wd.open() == WizardDialog.OK) {
					// After OK, every leading slash is stripped before the path is saved as the
					// "egcFile" preference. For example "/proj/a.egc" is saved as "proj/a.egc",
					// matching the form that the visitor compares against.
					String resourcePath = workspaceResource.getFullPath().toString();
					if(resourcePath != null && resourcePath.startsWith("/")) {
						do {
							resourcePath = resourcePath.substring(1);
						}while(resourcePath.startsWith("/"));
					}
					ConfPreferenceConstants.setString("egcFile", resourcePath);

				}
			}
			return;
		}
		
		
		
	}

	/**
	 * Shared toggle for the connecting, reconnecting and waiting states; each call flips it
	 * between 0 and 1 and alternates the two retry icons. For example, the first call shows the
	 * first icon and sets 1, and the next shows the second icon and sets 0.
	 */
	public static int countRetry = 0;
	/**
	 * Kept from the constructor so that dispose can unregister the cache listener service.
	 */
	private ServiceRegistration<ICacheServiceListener> serviceRegistration;

	/**
	 * Updates the shared status widgets and mirrors the state into EngineGlobal; only CONNECTED
	 * and SSL_CONNECTED report STATUS_CONNECTED there. It touches SWT widgets, so it must run on
	 * the UI thread after createPartControl has created the labels.
	 */
	public static void setStatus(int status, String message, String remoteApiVersion, String remoteEngineVersion) {
		if (!lStatus.isDisposed()) {
			String text = ""; //$NON-NLS-1$
			lStatus.setData("qa", InternalIdentifier.RUNTIME_VIEW_LABEL_RUNTIME_CONNECTION_STATUS.getId());
			switch (status) {
			case CONNECTED_STATUS:
				text = Messages.EngineView_46;
				// With a remote API version, the tooltip shows the remote engine version. A suffix
				// is appended when the API version string differs from the local version, and the
				// tooltip is left unchanged when the local version cannot be read.
				if (remoteApiVersion != null) {

					String localVersion = null;
					try {
						localVersion = CommonVersion.getVersion();
					} catch(Exception ex) {
						LogManager.getLogger(EngineView.class).debug("unexpected", ex);
					}
					String msg = Messages.EngineView_47 + remoteEngineVersion;
					lStatusIcon.setImage(Activator.getImage(ICONS_ENGINE_CONNECTED));
					if(localVersion != null) {
						int compare = remoteApiVersion.compareTo(localVersion);
						if(compare == 0) {
							lStatus.setToolTipText(msg);
							lStatusIcon.setImage(Activator.getImage(ICONS_ENGINE_CONNECTED));
							lStatusIcon.setToolTipText(lStatus.getToolTipText());

						}else {
							lStatusIcon.setImage(Activator.getImage(ICONS_ENGINE_CONNECTED));
							lStatus.setToolTipText(msg + Messages.EngineView_52);
							lStatusIcon.setToolTipText(lStatus.getToolTipText());
						}
					}

				} else {
					lStatusIcon.setImage(Activator.getImage(ICONS_ENGINE_CONNECTED));
					lStatus.setToolTipText(null);
				}
				EngineGlobal.setStatus(EngineGlobal.STATUS_CONNECTED);
				break;
			case DISCONNECTED_STATUS:
				lStatusIcon.setImage(Activator.getImage(ICONS_ENGINE_NOT_CONNECTED));
				text = Messages.EngineView_58;
				EngineGlobal.setStatus(EngineGlobal.STATUS_DISCONNECTED);
				break;
			case CONNECTING_STATUS:
				if(countRetry == 0) {
					lStatusIcon.setImage(Activator.getImage(ICONS_CONNECTION_TRY));
					countRetry = 1;
				}
				else {
					countRetry = 0;
					lStatusIcon.setImage(Activator.getImage(ICONS_CONNECTION_TRY2));
				}
				text = Messages.EngineView_61;
				EngineGlobal.setStatus(EngineGlobal.STATUS_DISCONNECTED);
				break;
			case RECONNECTING_STATUS: 
				if (countRetry == 0) {
					lStatusIcon.setImage(Activator.getImage(ICONS_CONNECTION_TRY));
					countRetry = 1;
				}
				else {
					countRetry = 0;
					lStatusIcon.setImage(Activator.getImage(ICONS_CONNECTION_TRY2));
				}
				text = Messages.EngineView_69;
				EngineGlobal.setStatus(EngineGlobal.STATUS_DISCONNECTED);
				break;
			case WAITING_STATUS : 
				if (countRetry == 0) {
					lStatusIcon.setImage(Activator.getImage(ICONS_CONNECTION_TRY));
					countRetry = 1;
				} else {
					countRetry = 0;
					lStatusIcon.setImage(Activator.getImage(ICONS_CONNECTION_TRY2));
				}
				text = Messages.EngineView_66;
				EngineGlobal.setStatus(EngineGlobal.STATUS_DISCONNECTED);
				break;
			case DISCONNECTING_STATUS:
				lStatusIcon.setImage(Activator.getImage(ICONS_ENGINE_NOT_CONNECTED));
				text = Messages.EngineView_63;
				EngineGlobal.setStatus(EngineGlobal.STATUS_DISCONNECTED);
				break;
			case SSL_CONNECTED_STATUS:
				text = Messages.EngineView_46;
				if (remoteApiVersion != null) {

					String localVersion = null;
					try {
						localVersion = CommonVersion.getVersion();
					} catch(Exception ex) {
						LogManager.getLogger(EngineView.class).debug("unexpected", ex);
					}
					String msg = Messages.EngineView_47 + remoteEngineVersion;
					lStatusIcon.setImage(Activator.getImage(ICONS_ENGINE_SSL_CONNECTED));
					if(localVersion != null) {
						int compare = remoteApiVersion.compareTo(localVersion);
						if(compare == 0) {
							lStatus.setToolTipText(msg);
							lStatusIcon.setImage(Activator.getImage(ICONS_ENGINE_SSL_CONNECTED));
							lStatusIcon.setToolTipText(lStatus.getToolTipText());
						}else {
							lStatusIcon.setImage(Activator.getImage(ICONS_ENGINE_SSL_CONNECTED));
							lStatus.setToolTipText(msg + Messages.EngineView_52);
							lStatusIcon.setToolTipText(lStatus.getToolTipText());
						}
					}

				} else {
					lStatusIcon.setImage(Activator.getImage(ICONS_ENGINE_SSL_CONNECTED));
					lStatus.setToolTipText(null);
				}
				EngineGlobal.setStatus(EngineGlobal.STATUS_CONNECTED);
				break;
			default:
				break;
			}
			// The optional message is appended after the status text, so an unknown status code
			// shows the message alone.
			if (message != null) {
				text += message;
			}
			lStatus.setText(text);
			
		}
	}

	public static Button getRefreshDiagram() {
		return cbRefreshDiagram;
	}


	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		top.setFocus();
	}

	/**
	 * The selected runtime's name is remembered only when it has an id; otherwise the preference
	 * is reset. doRefreshRuntimes uses this value to reselect the runtime. A selection must exist,
	 * because reportEngine is dereferenced.
	 */
	public void startListener() {
		if (reportEngine.getId() != null) {
			// Store the ConnectedRuntime in the preferences store
			Activator.getDefault().getPreferenceStore().setValue("lastConnectedRuntime",
					reportEngine.getName());
		} else {
			//reset preference
			Activator.getDefault().getPreferenceStore().setToDefault("lastConnectedRuntime");
		}
		// Refresh intervals are reloaded from WatchEngine, and the watcher starts on the slow
		// interval.
		setStatus(CONNECTING_STATUS,null,null,null);
		EngineGlobal.hasLoggedConnectionError = false;
		EngineGlobal.msQuick = WatchEngine.getQuickRefresh();
		EngineGlobal.msSlow = WatchEngine.getNormalRefresh();
		EngineGlobal.msRefresh = EngineGlobal.msSlow;
		// Each connection starts a new thread around the same shared WatchEngine instance.
		EngineGlobal.thread = new Thread(EngineGlobal.watchEngine, "WatchEngine");
		EngineGlobal.thread.setName("WatchEngine");
		EngineGlobal.thread.start();
	}

	/**
	 * Interrupts the watcher, clears the global engine, raises the stop flag and shows the
	 * disconnecting state.
	 */
	public void stopListener() {
		if(EngineGlobal.thread != null) {
			try {
				EngineGlobal.thread.interrupt();
			}
			catch(Exception ex) {
				logger.warn("unexpected", ex);
			}
		}
		EngineGlobal.setEngine(null);
		EngineGlobal.stop = true;
		// The checkbox is briefly disabled and re-enabled around the shutdown, which keeps it from
		// being toggled while the status is changing.
		cbConnectToEngine.setEnabled(false);
		setStatus(DISCONNECTING_STATUS,null,null,null);
		if (EngineGlobal.thread != null) {
			EngineGlobal.thread.interrupt();
		}
		cbConnectToEngine.setEnabled(true);
		// setSelection does not fire selection events, so this unchecks the box without
		// re-entering the checkbox listener.
		if (cbConnectToEngine.getSelection()) {
			cbConnectToEngine.setSelection(false);
		}
		// Both controls are re-enabled here; when called from the checkbox listener, that listener
		// then disables the refresh box again and applies the role to the combo.
		cvReport.getCombo().setEnabled(true);
		getRefreshDiagram().setEnabled(true);



	}


	/**
	 * Item events only set a flag; the refresh itself happens in handleBatchedEvent, so a batch of
	 * updates triggers one refresh.
	 */
	public void handleItemUpdated(IRegistryKey registrationKey, Object item) {
		runtimeRegistryChanged = true;		
	}

	public void handleItemRemoved(IRegistryKey key, Object item) {
		runtimeRegistryChanged = true;
	}

	public void handleItemAdded(IRegistryKey key, Object item) {
		runtimeRegistryChanged = true;		
	}

	/**
	 * Applies the new configuration name to every runtime in the combo. When the selected runtime
	 * supports the old and new names and is connected, it asks the user and reconnects.
	 */
	public void configurationChanged(final String oldConfName, final String newConfName) {
		Object engine;
		if (reportEngine !=null) {
			if ((engine =  reportEngine.getEngine()) instanceof RuntimeEngine) {
				RuntimeEngine runtimeEngine = (RuntimeEngine) engine;
				runtimeEngine.setCurrentConf(newConfName);
				if(runtimeEngine.supportConf(new String[] {oldConfName, newConfName}) && cbConnectToEngine.getSelection()) {
						//restart connection
					if(MessageDialog.openQuestion(getSite().getShell(), Messages.EngineView_72, 
							Messages.EngineView_73 +
							Messages.EngineView_0)) {
						// setSelection fires no events, so each toggle is followed by
						// notifyListeners to run the checkbox listener, first to disconnect and
						// then to reconnect.
						Event ev = new Event();
						ev.widget = cbConnectToEngine;
						ev.type = SWT.Selection;
						ev.button = 1;
							
						cbConnectToEngine.setSelection(false);
						cbConnectToEngine.notifyListeners(SWT.Selection, ev);
						cbConnectToEngine.setSelection(true);
						cbConnectToEngine.notifyListeners(SWT.Selection, ev);
					}
				}
			}
		}
		// The selected runtime was already updated above, so the identity check keeps it from
		// being set twice.
		if (reportEngine != null) {
			for (Object o : ((IStructuredContentProvider)cvReport.getContentProvider()).getElements(cvReport.getInput())){ 
				RuntimeEngine runtimeEngine;
				if (o instanceof RuntimeEngine){
					runtimeEngine = (RuntimeEngine) o;
					if (o != reportEngine.getEngine()) {
						//The selected runtime has already been updated above
						runtimeEngine.setCurrentConf(newConfName);
					}
				}
			}
		}
		// Refresh reloads the labels, which can change with the current configuration.
		cvReport.refresh();
	}

	/**
	 * A role change can change which runtimes are listed and whether selection is allowed; the
	 * combo is re-enabled only when not connected, because a connection keeps it locked.
	 */
	@Override
	public void handleRoleChanged() {
		refreshRuntimes();
		Display.getDefault().asyncExec(() -> {
			if (!cbConnectToEngine.getSelection()) {
				cvReport.getCombo().setEnabled(AdministrationHelper.supportRuntimeSelection());
			}
		});


	}

	/**
	 * Scans the registry for runtimes whose provider file ID is the embedded default ID. The
	 * holder is replaced only when it is empty or its current runtime has the default name. For
	 * example, matches named X, then the default name, then Y keep X, while the default name
	 * first, then X, ends with X.
	 */
	private AtomicReference<RuntimeEngine> getDefaultRuntimeEngine(){
		AtomicReference<RuntimeEngine> defaultEngine = new AtomicReference<>();
		IRegistryService.IRegistry<RuntimeEngine> registry = 
				E4InjectorHelper
				.getService(IRegistryService.class)
					.getRegistry(RuntimeEngine.class);
		if (registry != null) {
			registry.getAll().stream().forEach(r -> {
				if(DEFAULT_RUNTIME_ENGINE_MD_ID.equals(r.getKey().getProviderFileID())
						&& (defaultEngine.get() == null || DEFAULT_RUNTIME_ENGINE_MD_NAME.equals(defaultEngine.get().getName()))) {
					defaultEngine.set(r);
				}
			});
		} 
		return defaultEngine;
	}
	/**
	 * Gathers registry runtimes and egc engines, sorts them, picks the one to select, and applies
	 * the result on the UI thread. It does nothing while the cache is not initialised and the
	 * registry has not changed.
	 */
	private void doRefreshRuntimes() {
		if (!cacheInited && !runtimeRegistryChanged) {
			return;
		}
		// A hash set drops an object added twice, but distinct objects with equal names are all
		// kept.
		Collection<Object> runtimes = new HashSet<Object>();
		AtomicReference<RuntimeEngine> defaultEngine = getDefaultRuntimeEngine();
		IRegistryService.IRegistry<RuntimeEngine> registry = 
				E4InjectorHelper
				.getService(IRegistryService.class)
					.getRegistry(RuntimeEngine.class);
		if (registry != null) {
			
			// Registry runtimes are listed only when runtime selection is allowed, and each
			// receives the current configuration name before display.
			registry.getAll().stream().forEach(r-> {
				if(AdministrationHelper.supportRuntimeSelection()) {
					r.setCurrentConf(E4InjectorHelper
							.getService(IEvaluationConfigurationService.class)
								.getCurrentConfigurationName());
					runtimes.add(r);
				}
			});
		} else {
			E4InjectorHelper
					.getService(LogService.class).getLogger(EngineView.class)
						.warn("No RuntimeEngine registry. Please rebuild the cache.");
		}
		// With selection allowed, the egc file is reloaded; otherwise only the default runtime,
		// when found, is offered.
		if (AdministrationHelper.supportRuntimeSelection()) {
			if (rs == null) {
				rs = new ResourceSetImpl();
				rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new EgcResourceFactoryImpl());
				rs.getPackageRegistry().put("http://www.torrimex.com/egc", EgcPackage.eINSTANCE);
			}
			try {
				URI uri = ConfUtil.getPlatformEgcURI();
				// Any cached copy is unloaded and removed first, so the following load reads the
				// current file contents rather than the earlier parse.
				Resource resource = rs.getResource(uri, false);
				if (resource != null) {
					resource.unload();
					rs.getResources().remove(resource);
				}
				resource = rs.getResource(uri, true);
				if (resource != null && !resource.getContents().isEmpty()) {

					// Engines are taken from the first child of the first root object; a file
					// whose root has no children adds nothing.
					if (!resource.getContents().get(0).eContents().isEmpty()) {
						runtimes.addAll(resource.getContents().get(0).eContents().get(0).eContents());
					}
				}
			} catch (WrappedException e) {
				// A wrapped ResourceException is skipped without logging, while every other load
				// failure is logged as an error.
				if(!(e.getCause() instanceof ResourceException)) {
					E4InjectorHelper
							.getService(LogService.class).getLogger(EngineView.class)
								.error("Failed to load egc file", e);
				}
				
			} catch (Exception e) {
				E4InjectorHelper
						.getService(LogService.class).getLogger(EngineView.class)
							.error("Failed to load egc file", e);
			}
		} else if(defaultEngine.get() != null){
			runtimes.add(defaultEngine.get());
		}
		// The default runtime always sorts first; the rest are ordered by lower-cased name, so
		// "alpha" precedes "Beta". Elements that are not Engine are cast to RuntimeEngine to read
		// the name.
		Collection<Object> sortedRuntimes = runtimes.stream().sorted(new Comparator<Object>() {
			private String getName(Object o) {
				if(o instanceof Engine) {
					return ((Engine)o).getName();
				}
				return ((RuntimeEngine)o).getName();
			}
			@Override
			public int compare(Object o1, Object o2) {
				if (o1 == defaultEngine.get()) {
					return -1;
				}
				if (o2 == defaultEngine.get()) {
					return 1;
				}
				String name1 = getName(o1).toLowerCase();
				String name2 = getName(o2).toLowerCase();
				return name1.compareTo(name2);
					
			}
		}).collect(Collectors.toList());
		AtomicReference<Object> selectedEngine = new AtomicReference<>();
		// The first sorted element whose name equals the last connected runtime is reselected;
		// with no match, or no stored name, the default runtime is used.
		String lastSelectedEngineName = Activator.getDefault().getPreferenceStore().getString("lastConnectedRuntime");
		if (lastSelectedEngineName != null && !lastSelectedEngineName.isEmpty()) {
			for (Object o : sortedRuntimes) {
				if (o instanceof Engine) {
					Engine e = (Engine) o;
					if (e.getName() != null && e.getName().equals(lastSelectedEngineName)) {
						selectedEngine.set(e);
						break;
					}
				} else if (o instanceof RuntimeEngine) {

					RuntimeEngine e = (RuntimeEngine) o;
					if (e.getName() != null && e.getName().equals(lastSelectedEngineName)) {
						selectedEngine.set(e);
						break;
					}
				}
			}
		}
		if (selectedEngine.get() == null) {
			selectedEngine.set(defaultEngine.get());
		}
		// Widget updates must run on the UI thread, so they are posted from the job. An active
		// connection is dropped before the input changes and restored afterwards through the
		// checkbox listener.
		Display.getDefault().asyncExec(() -> {
			boolean isConnected = cbConnectToEngine.getSelection();
			boolean reconnect = false;
			if (isConnected) {
				cbConnectToEngine.setSelection(false);
				cbConnectToEngine.notifyListeners(SWT.Selection, new Event());
				reconnect = true;
			}
			if (selectedEngine.get() == null) {
				selectedEngine.set(defaultEngine);
				reconnect = false;
			}
			// Setting the input before the selection matters, since the combo can only select an
			// element it already contains.
			cvReport.setInput(sortedRuntimes);
			cvReport.setSelection(new StructuredSelection(selectedEngine.get()), true);
			if (reconnect) {
				cbConnectToEngine.setSelection(true);
				cbConnectToEngine.notifyListeners(SWT.Selection, new Event());
			}
		});
	}
	
	/**
	 * Called through the OSGi listener service once the cache is ready; the flag lets the
	 * following refresh pass its guard.
	 */
	@Override
	public void handleCacheInitialized() {
		cacheInited = true;
		refreshRuntimes();
	}

	/**
	 * The flag is cleared so that refreshes are skipped until the cache reports initialised again,
	 * unless the registry has changed.
	 */
	@Override
	public void handleCacheInitializing() {
		cacheInited = false;
	}

	/**
	 * The flag is cleared right after scheduling, and the job clears it again after running.
	 */
	@Override
	public void handleBatchedEvent() {
		refreshRuntimes();
		runtimeRegistryChanged = false;
	}
	
	/**
	 * Created once and reused by every refresh request; dispose cancels it.
	 */
	private Job refreshRuntimeJob = null;
	private void refreshRuntimes() {
		if(refreshRuntimeJob == null) {
			refreshRuntimeJob = new Job(Messages.EngineView_2) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					doRefreshRuntimes();
					runtimeRegistryChanged = false;
					return Status.OK_STATUS;
				}};
		}
		// Cancelling before scheduling with a 200 ms delay merges a burst of requests; for example
		// three calls 50 ms apart give one run about 200 ms after the last. A job that is already
		// running finishes, and another run is queued after it.
		refreshRuntimeJob.cancel();
		refreshRuntimeJob.schedule(200);
	}
	
}
