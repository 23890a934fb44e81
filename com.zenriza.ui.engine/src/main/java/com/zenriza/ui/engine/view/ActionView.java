/*
 * An Eclipse view that shows three read-only code panes (generated, executed and source code) for
 * the engine action now selected, above an address row with a status icon and a combo of sibling
 * instances. The static refreshValues pulls action info, variables and statistics from the engine
 * into the shared static Code object and then asks the open view, reached through INSTANCE, to
 * redraw via refreshComposite. refreshComposite rebuilds the combo only when the path, id or
 * session changes, saves and restores each pane's selection under a session/id/path key, and
 * defers long texts until their pane gains focus. Picking another sibling in the combo calls
 * instanceChanged, which maps the chosen path to engine ids and stores them as alternate ids. A
 * Find/Replace action works on whichever tab is selected, reaching its target through getAdapter.
 */
package com.zenriza.ui.engine.view;

import com.zenriza.engine.core.common.objects2.IActionDataExchange;
import com.zenriza.engine.core.common.objects2.IIdDataExchange;
import com.zenriza.engine.core.common.objects2.IVariable;
import com.zenriza.engine.core.common.objects2.IdDataExchange;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.custom.out.INoPropertySheetProvider;
import com.zenriza.ui.custom.out.IndyEventManager;
import com.zenriza.ui.custom.out.StyledTextLocationManager;
import com.zenriza.ui.custom.out.action.editor.TextViewerSupport;
import com.zenriza.ui.custom.out.common.TextViewerPositionBackup;
import com.zenriza.ui.engine.Activator;
import com.zenriza.ui.engine.ClientVariable;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.Messages;
import com.zenriza.ui.engine.api.ActionStatus;
import com.zenriza.ui.engine.util.Functions;
import com.zenriza.ui.engine.variable.Code;
import com.drarara.xdi.designer.core.MonitorCapability;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.tcf.te.ui.swt.widgets.ImageCombo;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.FindReplaceAction;

/**
 * Implements ITextListener so that a text change in any of the three viewers re-evaluates whether
 * the find action is enabled.
 */
public class ActionView extends ViewPart implements INoPropertySheetProvider, ITextListener {
	public static final String ID = "com.zenriza.ui.actions.engine.ActionView"; //$NON-NLS-1$
	/**
	 * Created once, on the display of the thread that loads the class, and shared by all three
	 * panes.
	 */
	static Font fontLucidaConsole = new Font(Display.getCurrent(), new FontData(
	    "Lucida Console", 9, SWT.NONE)); //$NON-NLS-1$

	private Composite actionDetail = null;
	private static final Logger logger = Logger.getLogger(ActionView.class.getName());

	private TabFolder codeTabFolder;

	/**
	 * One-shot lazy loader for the generated pane: refreshComposite installs it when the text is
	 * over the size limit and shows a placeholder instead. On first focus it unregisters itself
	 * and loads the full text, with null shown as empty.
	 */
	FocusListener generatedCodeFocusListener = new FocusListener() {
		@Override
		public void focusGained(FocusEvent e) {
			generatedCode.getTextWidget().removeFocusListener(generatedCodeFocusListener);
			generatedCode.getDocument().set(
			    code.generated == null ? "" : code.generated); //$NON-NLS-1$
		}

		@Override
		public void focusLost(FocusEvent e) {
		}
	};

	/**
	 * Same one-shot lazy load as the generated pane, for executed texts over 5000 characters.
	 */
	FocusListener executedCodeFocusListener = new FocusListener() {
		public void focusGained(FocusEvent e) {
			executedCode.getTextWidget().removeFocusListener(executedCodeFocusListener);
			executedCode.getDocument().set(
			    code.executed == null ? "" : code.executed); //$NON-NLS-1$
		}

		public void focusLost(FocusEvent e) {
		}
	};

	/**
	 * Same one-shot lazy load for source texts over 5000 characters; the text is set before the
	 * listener is removed, which has the same effect as the other order.
	 */
	FocusListener sourceCodeFocusListener = new FocusListener() {
		public void focusGained(FocusEvent e) {
			sourceCode.getDocument().set(
			    code.source == null ? "" : code.source); //$NON-NLS-1$
			sourceCode.getTextWidget().removeFocusListener(sourceCodeFocusListener);
		}

		public void focusLost(FocusEvent e) {
		}
	};

	/**
	 * The keys passed in are already strings of the form session/id/path, built in
	 * refreshComposite, so getKey only casts; any non-String input would throw ClassCastException.
	 */
	class CustomPositionBackup extends TextViewerPositionBackup {
		@Override
		protected String getKey(Object input) {
			// the input is already the key
			return (String) input;
		}
	}

	/**
	 * One backup per pane, so each tab keeps its own selection for each session/id/path key.
	 */
	private TextViewerPositionBackup executedPositionBackup = new CustomPositionBackup();
	private TextViewerPositionBackup sourcePositionBackup = new CustomPositionBackup();
	private TextViewerPositionBackup generatedPositionBackup = new CustomPositionBackup();

	private ITextViewer executedCode;
	private ITextViewer sourceCode;
	private ITextViewer generatedCode = null;

	private StyledTextLocationManager executedLocationHelper;
	private StyledTextLocationManager sourceLocationHelper;
	private StyledTextLocationManager generatedLocationHelper;

	private FindReplaceAction findAction;

	private static int multiplicator = 1;

	private Composite address;
	private Label actionPath;
	private Label addressLabel;
	private Label addressIcon;

	/**
	 * Last session id seen; together with precPath and precId it decides whether refreshComposite
	 * must rebuild the address row.
	 */
	private String precSession = ""; //$NON-NLS-1$
	/**
	 * Shared state: refreshValues fills it, while refreshComposite and the three focus listeners
	 * read it.
	 */
	public static Code code = new Code();
	/**
	 * The open view, or null. Set only after the panes exist in createPartControl and cleared in
	 * dispose; the static methods skip all widget work while it is null.
	 */
	static ActionView INSTANCE = null;

	@Override
	public void dispose() {
		executedPositionBackup.dispose();
		generatedPositionBackup.dispose();
		sourcePositionBackup.dispose();
		executedLocationHelper.dispose();
		sourceLocationHelper.dispose();
		generatedLocationHelper.dispose();
		// Clearing the static reference keeps later refreshValues or removeAll calls from touching
		// disposed widgets.
		INSTANCE = null;
		super.dispose();

	}

	/**
	 * Order matters here: the tabs must exist before INSTANCE is set and refreshComposite reads
	 * them, and createActions must run before contributeToActionBars, which adds findAction to the
	 * menus.
	 */
	public void createPartControl(Composite parent) {
		setTitleToolTip(getTitle());
		PlatformUI.getWorkbench().getHelpSystem()
		    .setHelp(parent, "com.zenriza.ui.help.redirects/designer/step-view");

		actionDetail = new Composite(parent, SWT.NONE);
		// Four columns: status icon, address label, address composite and path label share the
		// first row, and the tab folder goes below them.
		actionDetail.setLayout(new GridLayout(4, false));

		addressIcon = new Label(actionDetail, SWT.NONE);

		addressLabel = new Label(actionDetail, SWT.NONE);
		addressLabel.setText(Messages.ActionView_7);

		address = new Composite(actionDetail, SWT.NONE);
		GridData gridData = new GridData();
		address.setLayoutData(gridData);

		address.setLayout(new FillLayout());
		new Label(address, SWT.NONE).setText(""); //$NON-NLS-1$

		actionPath = new Label(actionDetail, SWT.NONE);
		actionPath.setText(""); //$NON-NLS-1$
		gridData = new GridData();
		actionPath.setLayoutData(gridData);

		codeTabFolder = new TabFolder(actionDetail, 3140);
		// Switching tabs changes which viewer Find/Replace acts on, so its enabled state is
		// recomputed.
		codeTabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateActionState();
			}
		});
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		codeTabFolder.setLayoutData(gridData);

		// Creation order fixes the tab indices (generated 0, executed 1, source 2) that
		// getCurrentSelectedViewer relies on.
		createGeneratedCode(codeTabFolder);
		createExecutedCode(codeTabFolder);
		createSourceCode(codeTabFolder);

		INSTANCE = this;

		// A failing first refresh is only logged, so the view still opens and its actions are
		// still created.
		try {
			refreshComposite(false);
		} catch (Exception e) {
			logger.log(Level.WARNING, "An exception occured : ", e); //$NON-NLS-1$
		}
		createActions();
		contributeToActionBars();
	}

	public void setFocus() {
		actionDetail.setFocus();
	}

	/**
	 * Builds the executed-code tab: a read-only SourceViewer with annotation and line-number
	 * rulers inside a bordered FillLayout composite, registered with this view as text listener.
	 */
	private void createExecutedCode(TabFolder codeTabFolder) {

		TabItem executedCodeTab = new TabItem(codeTabFolder, 4);
		executedCodeTab.setText(Messages.ActionView_10);

		Composite execCodeComposite = new Composite(codeTabFolder, SWT.NONE);
		executedCodeTab.setControl(execCodeComposite);

		execCodeComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
		execCodeComposite.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;

		Composite c = new Composite(execCodeComposite, SWT.BORDER);
		c.setLayout(new FillLayout());
		c.setLayoutData(gridData);

		CompositeRuler ruler = new CompositeRuler();
		ruler.addDecorator(0, new AnnotationRulerColumn(0));

		LineNumberRulerColumn lineNumberRuler = new LineNumberRulerColumn();
		lineNumberRuler.setForeground(Display.getCurrent().getSystemColor(
		    SWT.COLOR_GRAY));

		// Inserting at index 0 puts the line numbers before the annotation column; the other two
		// panes use index 1 and put them after it.
		ruler.addDecorator(0, lineNumberRuler);

		// Unlike the generated and source panes, this viewer has no SWT.WRAP, so long executed
		// lines scroll instead of wrapping.
		executedCode = new SourceViewer(c, ruler, SWT.BORDER | SWT.V_SCROLL
		    | SWT.MULTI);
		executedCode.setEditable(false);
		executedCode.getTextWidget().setFont(fontLucidaConsole);
		executedCode.getTextWidget().setBackground(
		    Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		executedCode.setDocument(new Document());
		executedCode.addTextListener(this);
		new TextViewerSupport((TextViewer) executedCode, new MenuManager());

		executedLocationHelper = new StyledTextLocationManager();
	}

	/**
	 * Find is enabled only when the visible tab has a non-empty document. For example, an empty
	 * source pane disables it while that tab is shown, even if another pane holds text.
	 */
	private void updateActionState() {
		if (findAction != null) {
			ITextViewer viewer = getCurrentSelectedViewer();
			findAction.setEnabled(viewer != null
			    && viewer.getDocument() != null
			    && !viewer.getDocument().get().isEmpty());
			findAction.update();
		}
	}

	/**
	 * Fires for all three viewers, including hidden ones, but only the state of the selected tab
	 * matters.
	 */
	@Override
	public void textChanged(TextEvent event) {
		updateActionState();
	}

	/**
	 * Builds the generated-code tab the same way as the executed one, but with wrapping and with
	 * the line numbers after the annotation column.
	 */
	private void createGeneratedCode(TabFolder codeTabFolder) {

		TabItem generetedCodeTab = new TabItem(codeTabFolder, 4);
		generetedCodeTab.setText(Messages.ActionView_11);

		Composite genCodeComposite = new Composite(codeTabFolder, SWT.NONE);
		generetedCodeTab.setControl(genCodeComposite);

		genCodeComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
		genCodeComposite.setLayoutData(gridData);

		Composite c = new Composite(genCodeComposite, SWT.BORDER);
		c.setLayout(new FillLayout());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		c.setLayoutData(gridData);

		CompositeRuler ruler = new CompositeRuler();
		ruler.addDecorator(0, new AnnotationRulerColumn(0));

		LineNumberRulerColumn lineNumberRuler = new LineNumberRulerColumn();
		lineNumberRuler.setForeground(Display.getCurrent().getSystemColor(
		    SWT.COLOR_GRAY));
		ruler.addDecorator(1, lineNumberRuler);

		generatedCode = new SourceViewer(c, ruler, SWT.BORDER | SWT.V_SCROLL
		    | SWT.WRAP | SWT.MULTI);

		generatedCode.getTextWidget().setFont(fontLucidaConsole);
		generatedCode.getTextWidget().setBackground(
		    Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		generatedCode.setEditable(false);

		generatedCode.setDocument(new Document());
		generatedCode.addTextListener(this);
		new TextViewerSupport((TextViewer) generatedCode, new MenuManager());

		generatedLocationHelper = new StyledTextLocationManager();
	}

	/**
	 * Builds the source-code tab, laid out the same way as the generated one.
	 */
	private void createSourceCode(TabFolder codeTabFolder) {

		TabItem sourceCodeTab = new TabItem(codeTabFolder, 4);
		sourceCodeTab.setText(Messages.ActionView_12);

		Composite srcCodeComposite = new Composite(codeTabFolder, SWT.NONE);
		sourceCodeTab.setControl(srcCodeComposite);

		srcCodeComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
		srcCodeComposite.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;

		Composite c = new Composite(srcCodeComposite, SWT.BORDER);
		c.setLayout(new FillLayout());
		c.setLayoutData(gridData);

		CompositeRuler ruler = new CompositeRuler();
		ruler.addDecorator(0, new AnnotationRulerColumn(0));

		LineNumberRulerColumn lineNumberRuler = new LineNumberRulerColumn();
		lineNumberRuler.setForeground(Display.getCurrent().getSystemColor(
		    SWT.COLOR_GRAY));
		ruler.addDecorator(1, lineNumberRuler);

		sourceCode = new SourceViewer(c, ruler, SWT.BORDER | SWT.V_SCROLL
		    | SWT.WRAP | SWT.MULTI);

		sourceCode.setEditable(false);
		sourceCode.getTextWidget().setBackground(
		    Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		sourceCode.getTextWidget().setFont(fontLucidaConsole);

		sourceCode.setDocument(new Document());
		sourceCode.addTextListener(this);
		new TextViewerSupport((TextViewer) sourceCode, new MenuManager());

		sourceLocationHelper = new StyledTextLocationManager();

	}

	/**
	 * Static and starting at "-1", so the first real action always differs and triggers a rebuild
	 * of the address row.
	 */
	static String precPath = "-1"; //$NON-NLS-1$
	static String precId = "-1"; //$NON-NLS-1$

	/**
	 * Key of the content now shown; the next refresh saves the current selections under it before
	 * replacing the text.
	 */
	private String lastPositionKey = null;

	/**
	 * Redraws the address row and the three panes from the static code. keepCbo, when true,
	 * records the old combo selection index before disposal, and that suppresses the automatic
	 * jump to the first sibling with errors.
	 */
	public void refreshComposite(boolean keepCbo) throws Exception {
		String path = null;
		String noLabel = ""; ////$NON-NLS-1$
		int previousSelectedCboItem = -1;

		String backupPositionKey = null;

		// Selections must be saved before any document is reset, otherwise they would be lost.
		if (lastPositionKey != null) {
			generatedPositionBackup.setPosition(lastPositionKey,
					((SourceViewer) generatedCode).getSelection());
			executedPositionBackup.setPosition(lastPositionKey,
					((SourceViewer) executedCode).getSelection());
			sourcePositionBackup.setPosition(lastPositionKey,
					((SourceViewer) sourceCode).getSelection());
		}

		if (INSTANCE != null
				&& code.id != null) {
			String sessionId = EngineVariable.INSTANCE.getSessionId();
			sessionId = (sessionId != null ? sessionId : ""); //$NON-NLS-1$
			path = code.path;
			// By precedence this reads (actionPath != null && path changed) || id changed ||
			// session changed; when none holds, the combo is left as is and only the texts below
			// are refreshed.
			if (code.id != null
					&& path != null
					&& (actionPath != null && !path.equals(precPath)
							|| !precId.equals(code.id) || !precSession
								.equals(sessionId))) {

				precPath = path;
				precSession = sessionId;
				precId = code.id;

				// For example session "S1", id "42" and path "Root PROCESS/Action/Action.1" give
				// the key "S1/42/Root PROCESS/Action/Action.1".
				backupPositionKey = precSession + "/" + precId + "/" + precPath; //$NON-NLS-1$

				// All address children are disposed; when keepCbo is true the combo's selection
				// index is read first.
				for (Control o : address.getChildren()) {
					if (keepCbo && o instanceof ImageCombo) {
						previousSelectedCboItem = ((ImageCombo) o)
								.getSelectionIndex();
					}

					o.dispose();
				}

				// Each value describes one instantiated id, and its IdDataExchange name is a full
				// path that is compared with parentPath below.
				Map<String, Map<String, Object>> list = EngineGlobal.getEngine()
						.getLstInstanciatedIds(sessionId, code.id);
				// exp: Root PROCESS/Action/Action.1
				String[] split = path.split("/"); //$NON-NLS-1$
				int lastIndex = split.length - 1; // We will use this several times

				String currentSegment = split[lastIndex];
				// Uses the last occurrence of the segment, so "A/B/B" gives the parent "A/B/".
				String parentPath = path.substring(0,
						path.lastIndexOf(currentSegment));
				// exp: Root PROCESS/Action/

				List<String> siblings = new ArrayList<String>();
				// Maps each segment at the current depth to its engine status code; it is used
				// both for sorting and for the combo icons.
				final Map<String, Integer> status = new HashMap<String, Integer>();

				if (list != null) {
					for (Object key : list.keySet()) {
						Map<String, Object> entry = list.get(key);
						if (entry != null) {
							IIdDataExchange dataExchange = new IdDataExchange(
									list.get(key));

							String otherPath = dataExchange.getName();
							// Only paths under the same parent are considered.
							if (otherPath.startsWith(parentPath)) {
								String actionId = EngineGlobal.getEngine()
										.getActionId(sessionId,
												dataExchange.getName());
								int statusCode = EngineGlobal.getEngine()
										.getActionStatus(sessionId, actionId);

								String[] pathParts = otherPath.split("/"); //$NON-NLS-1$
								String segment = pathParts[lastIndex];

								// The status is stored under the segment at the current depth; a
								// later path with the same segment at that depth replaces the
								// earlier value.
								status.put(segment, new Integer(statusCode));

								// For "Root PROCESS/Action/Action.2" the parent plus segment
								// equals the path, so it is added; "Root
								// PROCESS/Action/Action.2/Sub" is not, and is skipped.
								if ((parentPath + segment).equals(otherPath)
										&& !siblings.contains(segment)) {
									// only direct siblings are offered in the
									// dropdown, deeper paths are skipped
									siblings.add(segment);
								}
							}
						}
					}
				} else {
					// With no instance list, a null path sends control to the clearing branch at
					// the end.
					path = null;
				}

				if (path != null) {
					// Example: "Action.1" with status 0 and "Action.2" with status -1 sort as
					// Action.2, then Action.1; equal statuses, or two that are neither -1, fall
					// back to lexicographic order.
					Collections.sort(siblings, new Comparator<String>() {
						@Override
						public int compare(String o1, String o2) {
							o1.compareTo(o2);
							// actions with status -1 come first, then lexicographic order
							int status1 = status.get(o1);
							int status2 = status.get(o2);
							if (status1 != status2) {
								if (status1 == -1) {
									return -1;
								} else if (status2 == -1) {
									return 1;
								}
							}
							return o1.compareTo(o2);
						}
					});
					// More than one sibling yields a selectable combo; a single one yields a
					// disabled combo showing only the current segment.
					if (siblings.size() > 1) {
						// The listener reads code.path at the moment of selection, not the path
						// seen now; only the depth is captured.
						final int index = lastIndex;

						final ImageCombo cb = new ImageCombo(address, SWT.READ_ONLY);
						cb.addSelectionListener(new SelectionListener() {
							public void widgetDefaultSelected(SelectionEvent e) {
								// nothing to do
							}

							public void widgetSelected(SelectionEvent e) {
								instanceChanged(cb, code.path, index);
							}
						});

						// firstError becomes the combo position of the first sibling, in sorted
						// order, whose status maps to an error or tolerated-error state, but only
						// when no earlier selection is kept. For example, if the third added item
						// has errors, it is 2.
						int firstError = -1;
						for (String segment : siblings) {
							int statusCode = status.get(segment);
							cb.add(segment, Functions.getImageActionStatus(
									statusCode, code.isToleratedError));
							if (firstError == -1
									&& previousSelectedCboItem == -1) {
								ActionStatus as = ActionStatus
										.getActionStatusById(statusCode,
												code.isToleratedError);
								if (ActionStatus.ACTION_WITH_ERRORS == as
										|| ActionStatus.ACTION_WITH_TOLERATED_ERRORS == as) {
									int cnt = 0;
									for (TableItem item : cb.getItems()) {
										if (segment.equals(item.getText())) {
											firstError = cnt;
											break;
										}
										cnt++;
									}

								}
							}

						}

						// currentSegment has to have an entry in status; otherwise unboxing
						// throws, and the exception reaches the callers, which log it.
						int statusCode = status.get(currentSegment);
						cb.setText(currentSegment, Functions
								.getImageActionStatus(statusCode,
										code.isToleratedError));

						ActionStatus as = ActionStatus.getActionStatusById(
								statusCode, code.isToleratedError);
						addressLabel.setToolTipText(path);
						addressIcon.setImage(as.getImage());
						addressIcon.setToolTipText(as.getMessage());

						// Selecting the erroneous sibling also calls instanceChanged right away,
						// so the engine's alternate id moves to that instance without a user
						// click.
						if (firstError != -1) {
							cb.select(firstError);
							instanceChanged(cb, code.path, index);
						}
					} else {
						ImageCombo cb = new ImageCombo(address, SWT.READ_ONLY);
						int statusCode = status.get(currentSegment);

						ActionStatus as = ActionStatus.getActionStatusById(
								statusCode, code.isToleratedError);
						cb.add(currentSegment, Functions.getImageActionStatus(
								statusCode, code.isToleratedError));
						cb.setText(currentSegment, Functions
								.getImageActionStatus(statusCode,
										code.isToleratedError));
						cb.setEnabled(false);

						addressLabel.setToolTipText(path);
						addressIcon.setImage(as.getImage());
						addressIcon.setToolTipText(as.getMessage());
					}
					// Pack and layout on the address and its parent so the row takes the width of
					// the new combo.
					address.pack();
					address.layout();
					address.getParent().layout();
				}

			}
			// Runs on every refresh with a path, whether or not the address row was rebuilt.
			if (path != null) {
				if (generatedCode != null && !generatedCode.isEditable()) {
					if (code.generated != null) {
						// Carriage returns are stripped from both sides (and from code.generated
						// in place), so CRLF versus LF text is not seen as a change that would
						// reset the document and the selection.
						String txt = generatedCode.getDocument().get()
								.replaceAll("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
						code.generated = code.generated.replaceAll("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
						if (code.generated.compareTo(txt) != 0) {
							// The limit comes from the "textSizeLimit" preference; for example,
							// with a limit of 10000 a 12000-character text shows a placeholder
							// until the pane is focused. The other two panes use a fixed 5000.
							if (code.generated.length() > Activator.getDefault()
									.getPreferenceStore()
									.getInt("textSizeLimit")) { //$NON-NLS-1$
								generatedCode.getTextWidget()
										.addFocusListener(
												generatedCodeFocusListener);
								generatedCode.getTextWidget().setText(
										Messages.ActionView_22);
							} else {
								// Removing the listener keeps a lazy load still pending from later
								// overwriting the text set here.
								generatedCode.getTextWidget()
										.removeFocusListener(
												generatedCodeFocusListener);
								generatedCode.getDocument().set(
										code.generated);

								// Saved selections are restored only after a rebuild, that is,
								// after switching path, id or session; revealRange then scrolls
								// the selection into view.
								if (backupPositionKey != null) {
									ISelection s = generatedPositionBackup
											.getPosition(backupPositionKey);
									if (s != null) {
										((SourceViewer) generatedCode)
												.setSelection(s);
										if (s instanceof ITextSelection) {
											((SourceViewer) generatedCode)
													.revealRange(
															((ITextSelection) s)
																	.getOffset(),
															((ITextSelection) s)
																	.getLength());
										}
									}
								}
							}
						}
					} else {
						// noLabel is compared first so that no needless text event fires when the
						// pane is already blank.
						if (!generatedCode.getDocument().get().equals(noLabel))
							generatedCode.getDocument().set(noLabel);
					}
				}

				// Same update as the generated pane, but with a fixed 5000-character threshold and
				// without the editability check.
				if (executedCode != null) {
					if (code.executed != null) {
						String txt = executedCode.getDocument().get()
								.replaceAll("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
						code.executed = code.executed.replaceAll("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
						if (code.executed.compareTo(txt) != 0) {
							if (code.executed.length() > 5000) {
								executedCode.getTextWidget().addFocusListener(
										executedCodeFocusListener);
								executedCode.getDocument().set(
										Messages.ActionView_29);
							} else {
								executedCode.getTextWidget()
										.removeFocusListener(
												executedCodeFocusListener);
								executedCode.getDocument().set(code.executed);

								if (backupPositionKey != null) {
									ISelection s = executedPositionBackup
											.getPosition(backupPositionKey);
									if (s != null) {
										((SourceViewer) executedCode)
												.setSelection(s);
										if (s instanceof ITextSelection) {
											((SourceViewer) executedCode)
													.revealRange(
															((ITextSelection) s)
																	.getOffset(),
															((ITextSelection) s)
																	.getLength());
										}
									}
								}
							}
						}
					} else {
						if (!executedCode.getDocument().get().equals(noLabel))
							executedCode.getDocument().set(noLabel);
					}
				}

				// Same update again for the source pane, with the fixed 5000-character threshold.
				if (sourceCode != null) {
					if (code.source != null) {
						String txt = sourceCode.getDocument().get()
								.replaceAll("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
						code.source = code.source.replaceAll("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
						if (code.source.compareTo(txt) != 0) {
							if (code.source.length() > 5000) {
								sourceCode.getTextWidget().addFocusListener(
										sourceCodeFocusListener);
								sourceCode.getDocument().set(
										Messages.ActionView_36);
							} else {
								sourceCode.getTextWidget().removeFocusListener(
										sourceCodeFocusListener);
								sourceCode.getDocument().set(code.source);

								if (backupPositionKey != null) {
									ISelection s = sourcePositionBackup
											.getPosition(backupPositionKey);
									if (s != null) {
										((SourceViewer) sourceCode)
												.setSelection(s);
										if (s instanceof ITextSelection) {
											((SourceViewer) sourceCode)
													.revealRange(
															((ITextSelection) s)
																	.getOffset(),
															((ITextSelection) s)
																	.getLength());
										}
									}
								}
							}
						}
					} else {
						if (!sourceCode.getDocument().get().equals(noLabel))
							sourceCode.getDocument().set(noLabel);
					}
				}
			}
		}

		// No action, or no instance list: clear the status icon, the tooltip, all three panes and
		// the address controls.
		if (path == null) {
			addressIcon.setImage(null);
			addressLabel.setToolTipText(""); //$NON-NLS-1$

			executedCode.getDocument().set(""); //$NON-NLS-1$
			sourceCode.getDocument().set(""); //$NON-NLS-1$
			generatedCode.getDocument().set(""); //$NON-NLS-1$

			for (Control control : address.getChildren()) {
				control.dispose();
			}

			address.layout();
		}
		// The key advances only on a rebuild, so the next refresh saves the selections under the
		// key whose content is shown.
		if (backupPositionKey != null) {
			lastPositionKey = backupPositionKey;
		}
	}

	/**
	 * Static entry point that pulls engine data into code and redraws. It does nothing while
	 * disconnected or when the session is null, "-1" or empty, and any failure is only logged.
	 */
	public static void refreshValues(MonitorCapability monitor, String sessionId, String parentId, boolean onlyInstanceChanged) {
		if (EngineGlobal.isConnected() && sessionId != null	&& !sessionId.equals("-1") && !sessionId.isEmpty()) { //$NON-NLS-1$
			try {
				IActionDataExchange currentInfo = EngineGlobal.getEngine().getActionInfo(sessionId, parentId);

				if (currentInfo != null) {
					// code.raz() is called before any field is filled from the engine.
					code.raz();

					Map variableMap = EngineGlobal.getEngine().getActionLstVariables(sessionId, parentId);

					if (EngineGlobal.variableList != null && variableMap != null) {
						EngineGlobal.variableList.synchronise(variableMap, null);
					}
					// The code fields are filled only when a monitor is given; without one,
					// refreshComposite works on whatever raz left.
					if (monitor != null) {
						code.path = currentInfo.getName();
						code.id = monitor.getId();
						code.isToleratedError = monitor.isToleratedError();

						if (monitor.getCode() != null) {
							code.source = monitor.getCode();
							// The generated text comes from the variable "<path>/CORE_ACTION_TXT"
							// (its source if set, else its value); without that variable it is
							// fetched from the engine. For example, path "Root PROCESS/Action"
							// gives the key "Root PROCESS/Action/CORE_ACTION_TXT".
							Map<String, Object> varData = variableMap == null ? null : (Map) variableMap.get(currentInfo.getName() + "/CORE_ACTION_TXT"); //$NON-NLS-1$
							IVariable variable = null;
							if (varData != null) {
								variable = new ClientVariable(varData);
							} else {
								variable = null;
							}

							if (variable != null) {
								if (variable.getSource() != null) {
									code.generated = variable.getSource();
								} else {
									code.generated = variable.getValue();
								}
							} else {
								code.generated = EngineGlobal.getEngine().getActionGeneratedCode(sessionId, parentId);
							}

							// The executed text is the value of "<path>/CORE_ACTION_EXECUTED_TXT";
							// when that variable is absent, the generated text is shown again.
							varData = variableMap == null ? null : (Map) variableMap.get(currentInfo.getName() + "/CORE_ACTION_EXECUTED_TXT");  //$NON-NLS-1$
							if (varData != null) {
								variable = new ClientVariable(varData);
							} else {
								variable = null;
							}

							if (variable != null) {
								code.executed = variable.getValue();
							} else {
								code.executed = code.generated;
							}

						}
					}

					// onlyInstanceChanged becomes keepCbo, so a plain instance switch keeps the
					// user's combo selection.
					if (INSTANCE != null)
						INSTANCE.refreshComposite(onlyInstanceChanged);

					// With the "monitorStat" preference off, statistics are cleared by
					// synchronising with an empty map instead of being computed.
					boolean monitorStat = Activator.getDefault().getPreferenceStore().getBoolean("monitorStat"); //$NON-NLS-1$
					if (monitorStat && EngineGlobal.statistiqueList != null) {
						Map statisticMap = getStatisticVar(sessionId, parentId);
						EngineGlobal.statistiqueList.synchronise(statisticMap, null);
					} else if (EngineGlobal.statistiqueList != null) {
						EngineGlobal.statistiqueList
								.synchronise(new TreeMap<String, IVariable>(),
										null);
					}
				} else {
					// The engine has no info for this action, so variables, statistics and panes
					// are emptied.
					removeAll();
				}

			} catch (Exception e) {
				logger.log(Level.WARNING, "An exception occured : ", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Rebuilds the path with the segment at index replaced by the combo selection. Path
	 * "Root/Action/Action.1", index 2 and selection "Action.3" give pathPart1
	 * "/Root/Action/Action.3" and an empty delta. Path "Root.1/Action", index 0 and selection
	 * "Root.2" give pathPart1 "/Root.2" and delta ["/Action"].
	 */
	public static void instanceChanged(final ImageCombo cb, String path,
			int index) {
		String selection = cb.getItem(cb.getSelectionIndex()).getText();
		String[] split = path.split("/"); //$NON-NLS-1$

		String pathPart1 = ""; //$NON-NLS-1$
		String pathPart2 = ""; //$NON-NLS-1$
		List<String> delta = new ArrayList<String>();
		// Segments after index are collected into delta as growing suffixes, so "/X" is followed
		// by "/X/Y".
		for (int i = 0; i < split.length; i++) {
			if (i > index) {
				pathPart2 += "/" + split[i]; //$NON-NLS-1$
				delta.add(pathPart2);
			} else if (i == index) {
				pathPart1 += "/" + selection; //$NON-NLS-1$
			} else {
				pathPart1 += "/" + split[i]; //$NON-NLS-1$
			}
		}

		try {
			// When the changed segment is the last one, the chosen action's id becomes the
			// alternate id of the selected action, and an InstanceChanged event is fired; only
			// this branch fires that event.
			if (!pathPart1.isEmpty() && delta.isEmpty()) {
				String selecteActionPath = pathPart1.substring(1);
				String idPart1 = EngineGlobal.engine.getActionId(EngineVariable.INSTANCE.getSessionId(),	selecteActionPath);
				EngineVariable.INSTANCE.putAltIdToInstance(EngineVariable.INSTANCE.getSelectedAction().getId(), idPart1);
				IndyEventManager.INSTANCE.handleEvent("EngineListener", "InstanceChanged"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (!pathPart1.isEmpty() && !delta.isEmpty()) {
				String selecteProcessRootPath = pathPart1.substring(1);
				// .substring(1) -> Avoid '/' in "/Root Process/ActionName"
				String selecteActionPath = selecteProcessRootPath  + "/" + pathPart2.substring(1); //$NON-NLS-1$
				String idPart1 = EngineGlobal.engine.getActionId(EngineVariable.INSTANCE.getSessionId(), selecteProcessRootPath);
				EngineVariable.INSTANCE.putAltIdToInstance(EngineVariable.INSTANCE.getSelectedRootProcess().getId(), idPart1);

				for (String deltaPath : delta) {
					String idPart2 = EngineGlobal.engine.getActionId(EngineVariable.INSTANCE.getSessionId(),	deltaPath);
					EngineVariable.INSTANCE.putAltIdToInstance(EngineVariable.INSTANCE.getSelectedAction().getId(), idPart2);
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "An exception occured : ", e); //$NON-NLS-1$
		}

	}

	/**
	 * Clears the variable and statistic lists and, if the view is open, blanks the panes. In the
	 * address row, labels are emptied and every other control, such as the combos, is disposed.
	 */
	public static void removeAll() {
		if (EngineGlobal.variableList != null)
			EngineGlobal.variableList.removeAllVariables();

		if (EngineGlobal.statistiqueList != null)
			EngineGlobal.statistiqueList.removeAllVariables();

		if (INSTANCE != null) {
			INSTANCE.generatedCode.getDocument().set(""); //$NON-NLS-1$
			INSTANCE.executedCode.getDocument().set(""); //$NON-NLS-1$
			INSTANCE.sourceCode.getDocument().set(""); //$NON-NLS-1$
			INSTANCE.actionPath.setText(""); //$NON-NLS-1$
			for (Control c : INSTANCE.address.getChildren()) {
				if (c instanceof Label) {
					((Label) c).setText(""); //$NON-NLS-1$
					((Label) c).setImage(null);
				} else {
					c.dispose();
				}
			}
		}
	}

	/**
	 * Only one aggregate is built: type 1, labelled "SUM", whose names come from the
	 * "monitorSumStat" preference.
	 */
	private static Map<String, IVariable> getStatisticVar(String sessionId,
			String parentId) throws Exception {

		Map<String, IVariable> statisticMap = new TreeMap<String, IVariable>();

		// SUM
		statisticMap = getStatisticVar(statisticMap, sessionId, parentId,
				"monitorSumStat", //$NON-NLS-1$
				1,
				"SUM"); //$NON-NLS-1$
		return statisticMap;
	}

	/**
	 * Fills tm1 in place and returns it on every path. For example, the preference "count,
	 * total\nerrors" splits on commas or newlines into "count", "total" and "errors"; each
	 * aggregated result is renamed, for instance "SUM(count)", and stored in the TreeMap under
	 * that name, so entries sort by it.
	 */
	private static Map getStatisticVar(Map<String, IVariable> tm1, String sessionId, String parentId, String prefKey, int aggregateType, String libelle) throws Exception {
		String statsStr = Activator.getDefault().getPreferenceStore().getString(prefKey);

		if (statsStr != null) {
			String[] stats = statsStr.split("[,\n]"); //$NON-NLS-1$
			List<String> list = new ArrayList<String>();

			for (String statName : stats) {
				list.add(statName.trim());
			}

			Collection<Map<String, Object>> aggregated = EngineGlobal.getEngine().aggregateVariables(sessionId, parentId, list, aggregateType);
			if (aggregated != null) {
				for (Map<String, Object> map : aggregated) {
					IVariable stat = ClientVariable.getVariable(map);
					if (stat != null) {
						stat.setName(libelle + "(" + stat.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
						tm1.put(stat.getName(), stat);
					}
				}
				return tm1;
			}
			return tm1;
		}
		return tm1;

	}

	/**
	 * The FindReplaceAction gets its target from this part through getAdapter. A handler for the
	 * Find/Replace command runs it only while a pane with a document is selected. A bad icon URL
	 * is only logged, and the action works without an icon.
	 */
	protected void createActions() {
		findAction = new FindReplaceAction(ResourceBundle.getBundle(
				"org.eclipse.ui.texteditor.ConstructedTextEditorMessages"), null, this); //$NON-NLS-1$
		findAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_FIND_AND_REPLACE);
		findAction.setText(Messages.ActionView_63);

		try {
			findAction.setImageDescriptor(ImageDescriptor.createFromURL(new URL(
					"platform:/plugin/org.eclipse.search/icons/full/eview16/searchres.png"))); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "An exception occured : ", e); //$NON-NLS-1$
		}

		IHandlerService handlerService = getSite()
				.getService(IHandlerService.class);
		IHandler handler = new AbstractHandler() {
			public Object execute(ExecutionEvent event) throws ExecutionException {
				ITextViewer v = getCurrentSelectedViewer();
				if (v != null && v.getDocument() != null) {
					findAction.run();
				}
				return null;
			}
		};
		handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_FIND_AND_REPLACE, handler);
	}

	/**
	 * Maps tab indices to viewers in the order they were created; returns null when the folder is
	 * missing, disposed or has no selected tab.
	 */
	protected ITextViewer getCurrentSelectedViewer() {
		if (codeTabFolder != null && !codeTabFolder.isDisposed()) {
			switch (codeTabFolder.getSelectionIndex()) {
			case 0:
				return generatedCode;
			case 1:
				return executedCode;
			case 2:
				return sourceCode;
			default:
			}
		}
		return null;
	}

	/*
	 * Method declared on IAdaptable
	 */
	public Object getAdapter(Class adapter) {
		// Only IFindReplaceTarget is answered, from the visible pane; every other adapter request
		// returns null.
		if (IFindReplaceTarget.class.equals(adapter)) {
			SourceViewer viewer = (SourceViewer) getCurrentSelectedViewer();
			if (viewer != null) {
				return viewer.getFindReplaceTarget();
			}
		}
		return null;
	}

	/**
	 * The same find action appears in both the view's pull-down menu and its toolbar.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(findAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(findAction);
	}

}
