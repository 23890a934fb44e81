/*
 * Builds a form page that shows configurations and their database connections in a tree, with one
 * status column for each engine runtime, and tests connections against every runtime. The
 * constructor fills the configuration list and runtimes from the editor input; createPartControl
 * then builds the header action and the tree, whose content provider reads that list. Tests start
 * from the toolbar action, which covers every configuration, or from editing the test-button cell
 * of a row. Results are written into each ConnectionData as a status and error message per runtime
 * name, which the runtime columns render as icons and tooltips.
 */
package com.torrimex.ui.navigator.editor;

import com.zenriza.engine.core.common.FunctionType;
import com.zenriza.engine.core.common.ParameterType;
import com.zenriza.engine.log.engine.AnalyticsEngineWrapper;
import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.engine.log.exchange.DeliveryMapWrapper;
import com.zenriza.engine.log.object.impl.EngineRuntimeHeader;
import com.zenriza.ui.common.editor.input.ConfigurationNode;
import com.zenriza.ui.common.editor.input.ConnectionData;
import com.zenriza.ui.common.editor.input.DeliveryEditorInput;
import com.torrimex.ui.navigator.NavigatorActivator;
import com.torrimex.ui.tools.Utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public abstract class ConnectionEditorPage extends FormPage {

	private ScrolledForm form;
	private FormToolkit toolkit;

	private TreeViewer connectionTableViewer;

	private List<ConfigurationNode> configurations;
	private List<EngineRuntimeHeader> runtimes;
	/**
	 * Deliveries by configuration name, read from the input only when it carries no ready-made
	 * configurations.
	 */
	private Map<String, DeliveryMapWrapper> configuredDeliveries;
	private int nbConnectionsToTest;

	/**
	 * Runtimes that failed to connect in the last testAllConnections call, keyed as host + "/" +
	 * port (for example "srv1/9000"). It stays null until that method first runs, so tests started
	 * before then try every runtime.
	 */
	private Map<String, Exception> errorRuntimes;

	private final Logger logger = LogManager.getLogger(this.getClass());

	// font des labels
	private Font labelFont = new Font(Display.getCurrent(), new FontData(Display.getCurrent().getSystemFont().getFontData()[0].getName(),
			Display.getCurrent().getSystemFont().getFontData()[0].getHeight(), SWT.BOLD));
	
	/**
	 * Chooses the configuration list in one of three ways. It uses the input's own configurations
	 * if it has any; otherwise one sorted node per configured delivery when the input has no
	 * connections; otherwise a single node named after the input that holds its connections.
	 * Runtimes come from the input in every branch.
	 */
	public ConnectionEditorPage(FormEditor editor) {
		super(editor, UUID.randomUUID().toString(), Messages.ConnectionEditorPage_0);
		if (editor.getEditorInput() instanceof DeliveryEditorInput) {
			DeliveryEditorInput editorInput = (DeliveryEditorInput) editor.getEditorInput();
			if (editorInput.getConfigurations() == null || editorInput.getConfigurations().isEmpty()) {
				try {
					// A failure here is only logged, and configuredDeliveries stays unset.
					configuredDeliveries = editorInput.getDeliveryWrapper();
				} catch (Exception e) {
					logger.warn("unexpected", e);
				}
				runtimes = editorInput.getRuntimes();
				this.configurations = new ArrayList<ConfigurationNode>();
				if (editorInput.getConnections() == null) {
					for (String conf : configuredDeliveries.keySet()) {
						this.configurations.add(new ConfigurationNode(conf, getConnectionFromDelivery(configuredDeliveries.get(conf))));
					}
					// Sorting uses ConfigurationNode's natural ordering.
					Collections.sort(this.configurations);
					return;
				}
				this.configurations.add(new ConfigurationNode(editorInput.getName(), editorInput.getConnections()));
				return;
			}
			this.configurations = editorInput.getConfigurations();
			this.runtimes = editorInput.getRuntimes();
		}
	}

	@Override
	public void dispose() {
		// The bold label font is created for each page instance, so it is released here together
		// with the page.
		labelFont.dispose();
		super.dispose();
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		form = getManagedForm().getForm();
		toolkit = getManagedForm().getToolkit();
		GridLayout layout = new GridLayout();
		form.getBody().setLayout(layout);
		// The header must be built before the body, and both use the form and toolkit fields set
		// just above.
		createHeaderSection();
		createBodySection(form.getBody());
	}

	private void createHeaderSection() {
		form.setText(Messages.ConnectionEditorPage_1);
		toolkit.decorateFormHeading(form.getForm());

		// Tests every configuration, then refreshes so the runtime columns redraw their status
		// icons from the updated ConnectionData.
		Action testConnections = new Action(Messages.ConnectionEditorPage_2) {
			@Override
			public void run() {
				testAllConnections();
				connectionTableViewer.refresh();
			}
		};

		form.getToolBarManager().add(testConnections);
		form.getToolBarManager().update(true);
		// A null background makes the heading use the default color.
		form.getForm().getHead().setBackground(null);
	}

	/**
	 * Turns a delivery's connection map into rows. For each connection name, the size of the
	 * "transaction" list becomes the transaction count and the "parameter" entry becomes the
	 * parameter map. For example, {"transaction": [t1, t2, t3]} with no "parameter" key gives a
	 * row with count 3 and null parameters, so that row opens no dialog and is never tested.
	 */
	private List<ConnectionData> getConnectionFromDelivery(DeliveryMapWrapper delivery) {
		List<ConnectionData> connections = new ArrayList<ConnectionData>();
		for (Map.Entry<String, Map<String, Object>> entry : delivery.getConnections().entrySet()) {
			int nbTransaction = 0;
			String connectionName = entry.getKey();
			Map<String, String> mapParameter = null;
			for (Map.Entry<String, Object> entryConnection : entry.getValue().entrySet()) {
				List<String> transaction = null;
				if (entryConnection.getKey().equals("transaction")) {
					transaction = (List<String>) entryConnection.getValue();
					nbTransaction = transaction.size();
				} else if (entryConnection.getKey().equals("parameter")) {
					mapParameter = (Map<String, String>) entryConnection.getValue();
				}
			}
			connections.add(new ConnectionData(connectionName, nbTransaction, mapParameter, "default"));
		}
		return connections;
	}

	private void createBodySection(Composite body) {
		Section section = Utils.createSection(toolkit, body, Messages.ConnectionEditorPage_6);
		section.setLayout(new GridLayout());
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite comp = toolkit.createComposite(section);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		section.setClient(comp);

		connectionTableViewer = new TreeViewer(comp, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		// A level of -1 expands every level, so connections appear under their configuration
		// without extra clicks.
		connectionTableViewer.setAutoExpandLevel(-1);
		createConnectionTableColumns(comp, connectionTableViewer);
		Tree connectionTable = connectionTableViewer.getTree();
		connectionTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		connectionTable.setHeaderVisible(true);
		connectionTable.setLinesVisible(true);
		// Subclasses receive the viewer after its columns exist but before the content provider
		// and input are set.
		handledViewerChanged(connectionTableViewer);
		connectionTableViewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean hasChildren(Object element) {
				if (element instanceof ConfigurationNode) {
					// Only configuration nodes can have children; connection rows are leaves.
					return !((ConfigurationNode) element).getChildren().isEmpty();
				}
				return false;
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// Reads the configurations field and ignores the input object passed in.
				return configurations.toArray();
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof ConfigurationNode) {
					return ((ConfigurationNode) parentElement).getChildren().toArray();
				}
				return null;
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}
		});
		connectionTableViewer.setInput(configurations);
		connectionTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (event.getSelection() instanceof StructuredSelection) {
					StructuredSelection selection = (StructuredSelection) event.getSelection();
					// Only connection rows that have a parameter map open the details dialog;
					// configuration rows and rows without parameters ignore double-clicks.
					if (selection.getFirstElement() instanceof ConnectionData) {
						if (((ConnectionData) selection.getFirstElement()).getParameter() != null) {
							ConnectiondataDialog dialog = new ConnectiondataDialog(Display.getCurrent().getActiveShell(),
									((ConnectionData) selection.getFirstElement()));
							dialog.open();
						}
					}
				}
			}
		});
	}

	/**
	 * Read-only dialog that lists a connection's parameters, one bold name and value line for each
	 * entry.
	 */
	public class ConnectiondataDialog extends TrayDialog {

		ConnectionData connectionData;

		public ConnectiondataDialog(Shell parentShell, ConnectionData connectionData) {
			super(parentShell);
			this.connectionData = connectionData;
		}

		@Override
		public void create() {
			super.create();
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			GridLayout layout = new GridLayout();
			parent.setLayout(layout);
			// With no parameters the dialog area stays empty.
			if (connectionData.getParameter() == null) {
				return parent;
			}
			for (String key : connectionData.getParameter().keySet()) {
				initLabelAndText(key, connectionData.getParameter().get(key), parent);
			}
			return parent;
		}
	}

	/**
	 * Adds one two-column row under parent: a read-only bold name followed by ":" and then a
	 * read-only value, both on white. It uses the page's toolkit, so createPartControl must have
	 * run first.
	 */
	private void initLabelAndText(String labelName, String labelValue, Composite parent) {
		Color defaultColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		parent.setBackground(defaultColor);

		Composite comp = toolkit.createComposite(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		GridLayout gl = new GridLayout(2, false);
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		comp.setLayout(gl);
		comp.setLayoutData(gd);
		comp.setBackground(defaultColor);

		Text labelText = new Text(comp, SWT.READ_ONLY);
		labelText.setText(labelName + ":");
		labelText.setBackground(defaultColor);
		labelText.setFont(labelFont);

		Text valueText = new Text(comp, SWT.READ_ONLY);
		// The value must be non-null, because SWT Text rejects a null string.
		valueText.setText(labelValue);
		valueText.setBackground(defaultColor);
	}

	/**
	 * Builds a name column, a transaction-count column and a test-button column, then one status
	 * column for each runtime in runtime order. The first three widths come from bounds by
	 * position, and each runtime column is 100 wide.
	 */
	private void createConnectionTableColumns(Composite comp, TreeViewer connectiontTableViewer) {
		String[] titles = { Messages.ConnectionEditorPage_8, Messages.ConnectionEditorPage_9, Messages.ConnectionEditorPage_10, Messages.ConnectionEditorPage_11 };
		int[] bounds = { 500, 150, 40, 60 };

		TreeViewerColumn colName = createTableViewerColumn(titles[0], bounds[0]);
		colName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Elements that implement IConnectionLabeViewer are checked first, so their own
				// text wins over the node or row types.
				if (element instanceof IConnectionLabeViewer) {
					return ((IConnectionLabeViewer) element).getText();
				} else if (element instanceof ConfigurationNode) {
					return ((ConfigurationNode) element).getText();
				} else if (element instanceof ConnectionData) {
					return ((ConnectionData) element).getText();
				}
				return null;
			}
		});
		TreeViewerColumn colNbtransac = createTableViewerColumn(titles[1], bounds[1]);
		colNbtransac.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ConnectionData) {
					ConnectionData elt = (ConnectionData) element;
					// Only connection rows show a count; configuration rows leave this cell blank.
					return String.valueOf(elt.getTransaction());
				}
				return null;
			}
		});
		TreeViewerColumn colTestButton = createTableViewerColumn(titles[2], bounds[2]);
		colTestButton.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}

			@Override
			public Image getImage(Object element) {
				// Every row, configuration or connection, shows the same test icon; editing this
				// cell is what starts a test.
				return NavigatorActivator.getDefault().getImage("connection_editor/test_connection_cell_btn.png");
			}
		});

		// Status and error lookups use runtime.getName() as the key, which matches the keys that
		// testConnectionData writes.
		for (final EngineRuntimeHeader runtime : this.runtimes) {
			String columnName = runtime.getName();
			TreeViewerColumn colStatus = createTableViewerColumn(columnName, 100);
			colStatus.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return "";
				}

				@Override
				public String getToolTipText(Object element) {
					if (element instanceof ConnectionData) {
						ConnectionData elt = (ConnectionData) element;
						return elt.getRuntimeErrorMsg(runtime.getName());
					}
					return null;
				}

				@Override
				public Image getImage(Object element) {
					if (element instanceof ConnectionData) {
						ConnectionData elt = (ConnectionData) element;
						// A row that has not been tested has no status and shows no icon; any
						// status other than TEST_OK or TEST_ERROR also shows none.
						if (elt.getRuntimeStatut(runtime.getName()) != null) {
							if (elt.getRuntimeStatut(runtime.getName()).intValue() == ConnectionData.TEST_OK) {
								return NavigatorActivator.getDefault().getImage("connection_editor/connection_ok.png");
							} else if (elt.getRuntimeStatut(runtime.getName()).intValue() == ConnectionData.TEST_ERROR) {
								return NavigatorActivator.getDefault().getImage("connection_editor/connection_error.png");
							} else {
								return null;
							}
						}
					}
					return null;
				}
			});
		}
		// Only index 2, the test-button column, gets an editor, so only clicks there reach
		// StatusCellModifier.
		CellEditor[] editors = new CellEditor[4];
		CheckboxCellEditor btnCellEdit = new CheckboxCellEditor(connectiontTableViewer.getTree());
		editors[2] = btnCellEdit;
		connectiontTableViewer.setCellEditors(editors);
		connectiontTableViewer.setCellModifier(new StatusCellModifier(connectiontTableViewer));
		// The column properties are the titles, so each cell edit names its column by title.
		connectiontTableViewer.setColumnProperties(titles);
		// Needed so the runtime columns' getToolTipText can show the stored error messages.
		ColumnViewerToolTipSupport.enableFor(connectiontTableViewer);
	}

	/**
	 * Uses cell editing as a click hook. getValue runs the test when the checkbox editor activates
	 * and always returns false, and modify only refreshes the viewer to redraw the new statuses.
	 */
	class StatusCellModifier implements ICellModifier {

		private Viewer viewer;

		public StatusCellModifier(Viewer viewer) {
			this.viewer = viewer;
		}

		@Override
		public boolean canModify(Object element, String property) {
			return true;
		}

		@Override
		public Object getValue(Object element, String property) {
			if (element instanceof ConnectionData) {
				ConnectionData cnxData = (ConnectionData) element;
				testConnection(cnxData);
			} else if (element instanceof ConfigurationNode) {
				// A null monitor makes testConfigurationNode open its own progress dialog.
				testConfigurationNode((ConfigurationNode) element, null);
			}
			return false;
		}

		@Override
		public void modify(Object element, String property, Object value) {
			viewer.refresh();
		}
	}

	private TreeViewerColumn createTableViewerColumn(String title, int bound) {
		final TreeViewerColumn viewerColumn = new TreeViewerColumn(connectionTableViewer, SWT.NONE);
		final TreeColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(false);
		return viewerColumn;
	}

	/**
	 * First tries to obtain an engine for every runtime on the calling thread and records failures
	 * in errorRuntimes. It then tests all configurations in a forked, cancelable progress dialog.
	 * Connections are marked as errors against any runtime that failed here, and no request is
	 * sent to that runtime.
	 */
	public void testAllConnections() {
		errorRuntimes = new HashMap<String, Exception>();
		for (EngineRuntimeHeader engine : this.runtimes) {
			try {
				EngineRegistry.getDefault().getEngine(engine.getHost(), engine.getPort(), engine.getUser(), engine.getPassword());
			} catch (Exception e) {
				errorRuntimes.put(engine.getHost() + "/" + String.valueOf(engine.getPort()), e);
			}
		}
		IRunnableWithProgress rwp = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask(Messages.ConnectionEditorPage_18, nbConnectionsToTest);
				for (ConfigurationNode config : configurations) {
					monitor.subTask(Messages.ConnectionEditorPage_19 + config.getText());
					testConfigurationNode(config, monitor);
					// Cancellation is checked only between configurations, so every connection of
					// the current configuration finishes first.
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
				}
			}
		};
		// run(true, true, ...) forks the work off the UI thread and enables the Cancel button;
		// failures and interruption are only logged.
		try {
			(new ProgressMonitorDialog(Display.getDefault().getActiveShell())).run(true, true, rwp);
		} catch (InvocationTargetException e) {
			logger.warn("unexpected", e);
		} catch (InterruptedException e) {
			logger.warn("unexpected", e);
		}
	}

	/**
	 * With a monitor, tests the node's connections inside the caller's running task, one work unit
	 * each. Without one, it opens a separate progress dialog that runs the same loop.
	 */
	private void testConfigurationNode(final ConfigurationNode config, IProgressMonitor monitor) {
		if (monitor != null) {
			for (ConnectionData cnxData : config.getConnections()) {
				monitor.subTask(Messages.ConnectionEditorPage_23 + cnxData.getConnectionLabel());
				testConnectionData(cnxData);
				monitor.worked(1);
			}
			return;
		}
		IRunnableWithProgress rwp = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask(Messages.ConnectionEditorPage_20 + config.getText() + " ...", nbConnectionsToTest);
				for (ConnectionData cnxData : config.getConnections()) {
					monitor.subTask(Messages.ConnectionEditorPage_22 + cnxData.getConnectionLabel());
					testConnectionData(cnxData);
					monitor.worked(1);
				}
			}
		};
		try {
			(new ProgressMonitorDialog(Display.getDefault().getActiveShell())).run(true, true, rwp);
		} catch (InvocationTargetException e) {
			logger.warn("unexpected", e);
		} catch (InterruptedException e) {
			logger.warn("unexpected", e);
		}
	}

	/**
	 * Tests one connection in a progress dialog with unknown total work. Rows without parameters
	 * are skipped without opening the dialog, and any throwable from the test is logged inside the
	 * task.
	 */
	public void testConnection(final ConnectionData cnxData) throws IllegalArgumentException {
		if (cnxData.getParameter() != null) {
			IRunnableWithProgress rwp = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.setTaskName(Messages.ConnectionEditorPage_24);
					monitor.beginTask(Messages.ConnectionEditorPage_25 + cnxData.getConnectionLabel(), IProgressMonitor.UNKNOWN);
					try {
						testConnectionData(cnxData);
					} catch (Throwable e) {
						logger.warn("unexpected", e);
					}
				}
			};
			try {
				(new ProgressMonitorDialog(Display.getDefault().getActiveShell())).run(true, true, rwp);
			} catch (InvocationTargetException e) {
				logger.warn("unexpected", e);
			} catch (InterruptedException e) {
				logger.warn("unexpected", e);
			}
		}
	}

	/**
	 * Translates the JDBC.URL, JDBC.DRIVER, JDBC.USER, JDBC.PASSWORD and JDBC.MODULE parameters
	 * into a testConnection request and records one status per runtime on cnxData. Missing keys
	 * are sent as null values.
	 */
	private void testConnectionData(final ConnectionData cnxData) {
		if (cnxData.getParameter() != null) {
			Map<String, String> mapParam = new HashMap<String, String>();

			mapParam.put(ParameterType.url.name(), cnxData.getParameter().get("JDBC.URL"));
			mapParam.put(ParameterType.driver.name(), cnxData.getParameter().get("JDBC.DRIVER"));
			mapParam.put(ParameterType.user.name(), cnxData.getParameter().get("JDBC.USER"));
			mapParam.put(ParameterType.password.name(), cnxData.getParameter().get("JDBC.PASSWORD"));
			mapParam.put(ParameterType.moduleName.name(), cnxData.getParameter().get("JDBC.MODULE"));
			for (final EngineRuntimeHeader runtime : this.runtimes) {
				// A runtime that the last testAllConnections recorded as unreachable is marked
				// failed with that exception's message, and no new request is made.
				if (errorRuntimes != null && errorRuntimes.containsKey(runtime.getHost() + "/" + String.valueOf(runtime.getPort()))) {
					cnxData.addRuntimeStatut(runtime.getName(), ConnectionData.TEST_ERROR);
					cnxData.addRuntimeError(runtime.getName(), errorRuntimes.get(runtime.getHost() + "/" + String.valueOf(runtime.getPort())).getMessage());
				} else {
					try {
						AnalyticsEngineWrapper engine = EngineRegistry.getDefault().getEngine(runtime.getHost(), runtime.getPort(), runtime.getUser(), runtime.getPassword());
						Map<String, Object> mapQuestion = new HashMap<String, Object>();
						mapQuestion.put(FunctionType.testConnection.name(), mapParam);
						Map<String, Object> mapAnswer = engine.get(mapQuestion);
						// A null answer counts as success; any string is stored as the error
						// message shown in that runtime's tooltip.
						String answer = (String) mapAnswer.get(FunctionType.testConnection.name());
						if (answer != null) {
							cnxData.addRuntimeStatut(runtime.getName(), ConnectionData.TEST_ERROR);
							cnxData.addRuntimeError(runtime.getName(), answer);
						} else {
							cnxData.addRuntimeStatut(runtime.getName(), ConnectionData.TEST_OK);
						}
					} catch (Exception e) {
						cnxData.addRuntimeStatut(runtime.getName(), ConnectionData.TEST_ERROR);
						cnxData.addRuntimeError(runtime.getName(), e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Called once from createBodySection, before the viewer has content, so subclasses can attach
	 * their own listeners or settings.
	 */
	public abstract void handledViewerChanged(Viewer connectionTableViewer);

	/**
	 * Lets tree elements supply their own text for the name column.
	 */
	public interface IConnectionLabeViewer {
		public String getText();

		public Image getImage();
	}
}
