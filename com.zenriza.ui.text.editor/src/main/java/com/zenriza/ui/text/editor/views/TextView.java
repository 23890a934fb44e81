/*
 * Provides a workbench view that shows and edits one text feature of the EObject selected in the
 * active editor or the Project Explorer. The view uses a JFace SourceViewer with rulers,
 * annotations, bracket matching and text drag-and-drop. A selection listener and setFocus choose
 * the object through setEObject, and selectionChanged then loads its text into the shared
 * document. Edits are written back lazily: a document listener restarts a 300 ms Timer, and the
 * task it schedules runs a SetCommand or a settable-value command on the display thread, or stores
 * the text in a per-URI map. An EMF adapter reloads the text when the feature is set elsewhere.
 */
package com.zenriza.ui.text.editor.views;

import com.zenriza.ui.custom.out.CustomSelectionListener;
import com.zenriza.ui.custom.out.INoPropertySheetProvider;
import com.zenriza.ui.custom.out.IndyEventManager;
import com.zenriza.ui.custom.out.StyledTextLocationManager;
import com.zenriza.ui.custom.out.Util;
import com.zenriza.ui.custom.out.action.editor.TextViewerSupport;
import com.zenriza.ui.custom.out.common.TextViewerPositionBackup;
import com.zenriza.ui.custom.out.emf.IResourceLocker;
import com.zenriza.ui.custom.out.emf.SharingReadOnlyEditingDomainFactory;
import com.zenriza.ui.custom.out.services.IDropValidationService;
import com.zenriza.ui.custom.out.udf.ui.ViewUDFRegistryAction;
import com.zenriza.ui.text.editor.Activator;
import com.zenriza.ui.text.editor.Messages;
import com.zenriza.ui.text.editor.views.parsing.PartitionerProvider;
import com.zenriza.ui.text.editor.views.parsing.XPathViewerConfiguration;
import com.drarara.xdi.designer.core.CodeCapability;
import com.drarara.xdi.designer.core.models.IExpressionEditorCompliant;
import com.drarara.xdi.designer.core.models.ISettableValueCommand;
import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.core.services.IXPathEvaluationService;
import com.drarara.xdi.designer.core.services.cache.CacheHelper;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.core.utils.ParameterBuilder;
import com.torrimex.md.MdNode;
import com.torrimex.md.util.XPathExpressionHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeNodeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.emf.core.util.EMFCoreUtil;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.IUndoManagerExtension;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CommandNotMappedException;
import org.eclipse.ui.actions.ContributedAction;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.operations.OperationHistoryActionHandler;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.ConfigurationElementSorter;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.IReadOnlyDependent;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.ResourceAction;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.texteditor.TextOperationAction;

/**
 * The view also acts as a part listener on its own page, so the document listener is attached only
 * while this view is the active part.
 */
@SuppressWarnings( { "unchecked", "rawtypes" })
public class TextView extends ViewPart implements INoPropertySheetProvider, IPartListener {

	// Maps an object URI to the last text typed for an object that has no structural feature. The
	// map is synchronized and keeps insertion order, so the first key is always the oldest one,
	// which UpdateObjectRunnable evicts once the map holds more than 50 entries.
	private Map<URI, String> mdNodeExpressionsBackup = Collections.synchronizedMap(new LinkedHashMap<URI, String>(50));
	/**
	 * The source viewer
	 */
	private SourceViewer fSourceViewer;
	// This one Document is reused for every selected object. selectionChanged replaces its content
	// instead of creating a new document, so the document listener attached to it stays valid
	// across selections.
	private IDocument doc;
	private ActivationCodeTrigger fActivationCodeTrigger;
	// Maps action IDs to actions. setAction fills it, and getAction also fills it on demand with
	// actions contributed through the extension registry.
	private Map fActions = new HashMap(10);
	private IAction contentAssistAction;
	private IAction nativeEvalAction;
	private IAction evalAction;
	private SourceViewerConfiguration sourceViewerConfiguration;
	// The object being edited is held weakly, so get() may return null once the model is unloaded.
	// Every reader checks both the reference and its referent.
	private WeakReference<EObject> eObject;
	private EStructuralFeature eStructuralFeature;
	private Composite parent;
	// Holds the editor that was active when the current object was loaded. Its site supplies
	// action bars for undo and redo, and getAdapter reports it as the contributing part.
	private WeakReference<IWorkbenchPart> ep;
	private CustomSelectionListener customSelectionListener;
	private IDocumentListener documentListener;
	private Action lockAction;
	private ViewUDFRegistryAction showUdfAction;
	private CodeStyleAction highlightSyntaxAction;
	// Remembers the viewer selection for each object, so switching back to an object restores its
	// caret.
	private TextViewerPositionBackup positionBackup = new TextViewerPositionBackup() {
		@Override
		protected String getKey(Object obj) {
			if (!(obj instanceof EObject))
				return null;
			EObject e = (EObject) obj;
			// The key has the form "<resource URI without fragment>/<element ID>". getKey returns
			// null for anything that is not an EObject, and such objects get no saved position.
			String fileID = String.valueOf(EcoreUtil.getURI(e).trimFragment());
			String eltID = CacheHelper.extractEltID(e);
			return fileID + "/" + eltID;
		}
	};
	private FindReplaceAction findAction;
	// Set to true while this view writes its own change into the model. featureAdapter then
	// ignores the notification that results, instead of reloading the text under the user's
	// cursor.
	private boolean updatingFeature = false;
	private StyledTextLocationManager viewerLocationHelper = new StyledTextLocationManager();
	private static final String CURRENT_LINE = "currentLine";
	private static final String CURRENT_LINE_COLOR = "currentLineColor";

	// Registers lockListener with the shared read-only domain factory as soon as the view exists.
	// dispose removes it again.
	public TextView() {
		SharingReadOnlyEditingDomainFactory.getInstance().addListener(lockListener);
	}

	// Set by the result of the last drop, and cleared whenever a selection is missed while locked
	// or the tracked editor is released. The lock action uses it to choose between reselecting
	// edit parts in the diagram and loading the missed object.
	private boolean dropedLastSelection = false;

	@Override
	public void createPartControl(Composite parent) {
		setTitleToolTip(getTitle());
		this.parent = parent;
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(this.parent, "com.zenriza.ui.help.redirects/designer/" +
						"expression-view");

		// A bordered composite replaces parent in this.parent, so setFocus gives focus to this
		// container and not to the workbench's composite.
		final Composite main = new Composite(parent, SWT.BORDER);
		main.setLayout(new FillLayout());
		this.parent = main;
		CompositeRuler ruler = new CompositeRuler();
		// Slot 0 of the ruler holds the annotation column, and slot 1, added below, holds the grey
		// line numbers.
		ruler.addDecorator(0, new AnnotationRulerColumn(SWT.NONE));
		DefaultMarkerAnnotationAccess access = new DefaultMarkerAnnotationAccess();

		// The overview ruler is 12 pixels wide and uses the editors' shared colors, like the
		// decoration support below.
		IOverviewRuler overviewRuler = new OverviewRuler(access, 12,
				EditorsPlugin.getDefault().getSharedTextColors());

		// Add line number column
		LineNumberRulerColumn lineNumberRuler = new LineNumberRulerColumn();
		lineNumberRuler.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		ruler.addDecorator(1, lineNumberRuler);

		fSourceViewer = new SourceViewer(main, ruler, overviewRuler,
				true, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// The viewer starts disabled and with the widget background color. It stays that way until
		// selectionChanged loads an object that has a CodeCapability.
		fSourceViewer.getControl().setEnabled(false);
		fSourceViewer.getTextWidget().setBackground(
				Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		SourceViewerDecorationSupport fSourceViewerDecorationSupport =
				new SourceViewerDecorationSupport(fSourceViewer, overviewRuler, access,
						EditorsPlugin.getDefault().getSharedTextColors());

		// Each marker annotation preference is copied into the decoration support, and those that
		// contribute to the header also add their type to the overview ruler header.
		List list = new ArrayList(EditorsPlugin.getDefault()
				.getMarkerAnnotationPreferences().getAnnotationPreferences());
		for (Object o : list) {
			if (o instanceof AnnotationPreference) {
				AnnotationPreference an = (AnnotationPreference) o;
				fSourceViewerDecorationSupport.setAnnotationPreference(an);
				if (an.contributesToHeader()) {
					overviewRuler.addHeaderAnnotationType(an.getAnnotationType());
				}
			}
		}
		// The current line is painted according to the "currentLine" keys in the editors'
		// preference store, which install reads below.
		fSourceViewerDecorationSupport.setCursorLinePainterPreferenceKeys(
				CURRENT_LINE, CURRENT_LINE_COLOR);
		// Characters are given in opening and closing pairs, so single and double quotes match
		// themselves.
		fSourceViewerDecorationSupport.setCharacterPairMatcher(
				new DefaultCharacterPairMatcher(new char[] { '\'', '\'', '(', ')',
						'{', '}', '[', ']', '<', '>', '"', '"' }));
		fSourceViewerDecorationSupport.setMatchingCharacterPainterPreferenceKeys(
				"matchingTagHighlight",
				"matchingTagIndicationColor");
		fSourceViewerDecorationSupport
				.setMatchingCharacterPainterPreferenceKeys(
						"matchingTagHighlight",
						"matchingTagIndicationColor",
						"matchingTagHighlight",
						"matchingTagHighlight");

		fSourceViewerDecorationSupport.install(EditorsPlugin.getDefault()
				.getPreferenceStore());
		doc = new Document();
		doc.set("");
		fSourceViewer.setDocument(doc, new AnnotationModel());
		// The find action's enablement depends on the document content, so it is refreshed on
		// every text change.
		fSourceViewer.addTextListener(new ITextListener() {
			@Override
			public void textChanged(TextEvent event) {
				if (findAction != null) {
					findAction.update();
				}
			}
		});
		// A separate painter draws annotations of type "ERROR_TYPE" in red, in addition to the
		// decoration support's painters.
		IAnnotationAccess fAnnotationAccess = new DefaultMarkerAnnotationAccess();
		AnnotationPainter ap = new AnnotationPainter(fSourceViewer, fAnnotationAccess);
		ap.addAnnotationType("ERROR_TYPE");
		ap.setAnnotationTypeColor("ERROR_TYPE", Display.getDefault().getSystemColor(SWT.COLOR_RED));
		fSourceViewer.addPainter(ap);
		// The highlighter needs mouse moves to find the annotation under the pointer, and paint
		// events to draw its box.
		fSourceViewer.getTextWidget().addPaintListener(highlighter);
		fSourceViewer.getTextWidget().addMouseMoveListener(highlighter);

		new TextViewerSupport(fSourceViewer, new MenuManager());

		// SWT fonts hold native resources, so this font is disposed together with the text widget
		// that uses it.
		final Font font = new Font(parent.getDisplay(), new FontData("Courier New", 10, SWT.NORMAL));
		fSourceViewer.getTextWidget().setFont(font);
		fSourceViewer.getTextWidget().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});

		// Add drag and drop capability
		Control control = fSourceViewer.getTextWidget();
		Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
		// The drop adapter inserts dropped text at the selection that existed when the drop was
		// accepted. It refuses drops whose bracketed IDs do not resolve in the current object's
		// resource.
		ViewerDropAdapter vda = new ViewerDropAdapter(fSourceViewer) {
			Point selection;
			Pattern p = Pattern.compile("\\[(.*?)\\]");

			@Override
			public void dropAccept(DropTargetEvent event) {
				super.dropAccept(event);
				// The widget selection is captured at accept time and later passed to
				// addTextInCurrentSelection as the target range.
				selection = fSourceViewer.getTextWidget().getSelection();
			}

			@Override
			public boolean performDrop(Object data) {
				// Only the text before each "[...]" group is kept, and the groups themselves are
				// dropped. For example, "a[x]b[y]c" gives "ab". If that leaves nothing, as with
				// "abc" or "[x]c", the whole dropped string is inserted instead.
				StringBuffer buf = new StringBuffer();
				int lastIndex = 0;
				Matcher m = p.matcher((String) data);
				while (m.find()) {
					buf.append(((String) data).substring(lastIndex, m.start()));
					lastIndex = m.end();
				}
				if (buf.length() == 0)
					buf.append((String) data);
				boolean res = addTextInCurrentSelection(buf.toString(), selection);
				// Records whether this drop succeeded. The lock action reads it when the view is
				// unlocked.
				dropedLastSelection = res;
				return res;
			}

			@Override
			public boolean validateDrop(Object target, int operation, TransferData transferType) {
				return TextTransfer.getInstance().isSupportedType(transferType);
			}

			@Override
			public void drop(DropTargetEvent event) {
				// When the workbench offers a drop validation service, every bracketed ID in the
				// dragged text must resolve and validate. Otherwise the drop is abandoned before
				// super.drop calls performDrop.
				IDropValidationService service =
						PlatformUI.getWorkbench().getService(
								IDropValidationService.class);
				if (service != null) {
					String str =
							(String) TextTransfer.getInstance().nativeToJava(
									event.currentDataType);
					Matcher m = p.matcher(str);
					while (m.find()) {
						String s = m.group();
						// Strips the surrounding brackets, so "[id]" becomes the fragment "id",
						// which is then looked up in the current object's resource.
						s = s.substring(1, s.length() - 1);
						EObject o = null;
						EObject eObject = TextView.this.eObject == null ? null : TextView.this.eObject.get();

						o = eObject == null ? null :
								eObject.eResource().getEObject(s);
						if (o != null) {
							if (service.validate(o, eObject, false) ==
								IDropValidationService.DropResult.NONE) {
								// Returning early skips super.drop, so nothing is inserted. The
								// same happens when no object is loaded or an ID does not resolve.
								return;
							}
						} else {
							return;
						}
					}
				}
				super.drop(event);
			}
		};
		DropTarget dropTarget = new DropTarget(control, DND.DROP_COPY
				| DND.DROP_MOVE | DND.DROP_LINK);

		dropTarget.setTransfer(transferTypes);
		dropTarget.addDropListener(vda);

		// The order matters here. The actions must exist before the selection listener, the
		// context menu and the toolbar use lockAction, findAction and the evaluation actions.
		createActions();
		installServiceListener();
		installAddTextListener();
		hookContextMenu();
		contributeToActionBars();
		viewerLocationHelper.enable(fSourceViewer.getTextWidget());
		// Tab and Shift+Tab never move focus out of the editor. They shift the selected lines
		// right or left when the viewer allows it.
		fSourceViewer.getTextWidget().addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent event) {
				if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
					if (fSourceViewer.canDoOperation(ITextOperationTarget.SHIFT_RIGHT)) {
						fSourceViewer.doOperation(ITextOperationTarget.SHIFT_RIGHT);
					}
					event.doit = false;
				} else if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					if (fSourceViewer.canDoOperation(ITextOperationTarget.SHIFT_LEFT)) {
						fSourceViewer.doOperation(ITextOperationTarget.SHIFT_LEFT);
					}
					event.doit = false;
				}
			}
		});
		// Tab with a non-empty selection is swallowed here, so the selected text is not replaced
		// by a tab character. Indentation of those lines comes from the traverse listener above.
		fSourceViewer.prependVerifyKeyListener(new VerifyKeyListener() {
			@Override
			public void verifyKey(VerifyEvent verifyEvent) {
				if (verifyEvent.keyCode == SWT.TAB
						&& fSourceViewer.getSelectedRange().y > 0) {
					verifyEvent.doit = false;
				}
			}
		});
	}

	@Override
	protected void setSite(IWorkbenchPartSite site) {
		super.setSite(site);
		getSite().getPage().addPartListener(this);
	}

	// Listens on the "AddTextListener" channel. Each event is a string that is inserted over the
	// current selection, with no saved drop range.
	IndyEventManager.IndyEventListener iel = new IndyEventManager.IndyEventListener() {
		@Override
		public void notify(Object event) {
			addTextInCurrentSelection((String) event, null);
		}
	};

	private void installAddTextListener() {
		IndyEventManager.INSTANCE.addListener("AddTextListener", iel);
	}

	// Draws a translucent box and a blue underline under the VARIABLE or UDF annotation the mouse
	// is over. It remembers the last highlighted annotation and position, so only changed ranges
	// are redrawn.
	class Highlighter implements MouseMoveListener, PaintListener {
		Point mouseLocation = null;
		Rectangle bounds = null;
		WeakReference<Annotation> ref = new WeakReference<Annotation>(null);
		Position oldPos = null;

		@Override
		public void paintControl(PaintEvent e) {
			// Fills the box with the selection color at alpha 100, then draws a fully opaque line
			// along its bottom edge.
			if (bounds != null) {
				e.gc.setLineWidth(0);
				e.gc.setLineStyle(SWT.LINE_SOLID);
				e.gc.setAlpha(100);
				e.gc.setBackground(fSourceViewer.getTextWidget().getSelectionBackground());
				e.gc.fillRectangle(bounds);

				e.gc.setAlpha(255);
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLUE));
				e.gc.drawLine(bounds.x, bounds.y + bounds.height,
						bounds.x + bounds.width,
						bounds.y + bounds.height);
			}
		}

		/**
		 * Must be called whenever the document or the annotation model is replaced, so stale
		 * positions from the previous text are neither painted nor redrawn.
		 */
		void clear() {
			mouseLocation = null;
			bounds = null;
			oldPos = null;
			ref = new WeakReference<Annotation>(null);
		}

		@Override
		public void mouseMove(MouseEvent e) {
			mouseLocation = new Point(e.x, e.y);
			refreshDecoration();
		}

		/**
		 * Walks all annotations and stops at the first VARIABLE or UDF annotation whose text
		 * bounds contain the mouse. Only when that annotation or its position changed does it
		 * redraw the old range and the new range. If no annotation matches, an existing highlight
		 * is erased.
		 */
		private void refreshDecoration() {
			IAnnotationModel annoteModel =
					fSourceViewer.getAnnotationModel();
			if (annoteModel == null) {
				bounds = null;
				return;
			}
			Iterator<Annotation> it = annoteModel.getAnnotationIterator();
			while (it.hasNext()) {

				Annotation a = it.next();

				if (("VARIABLE".equals(a.getType())) || ("UDF".equals(a.getType()))) {
					Position p = annoteModel.getPosition(a);
					if (p.length > 0) {
						Rectangle rect = null;
						try {
							rect =
									fSourceViewer.getTextWidget().getTextBounds(
											p.offset,
											p.offset + p.length - 1);

							if ((mouseLocation != null) && (rect.contains(mouseLocation))) {
								if ((a != ref.get()) || (!p.equals(oldPos))) {
									ref = new WeakReference<Annotation>(a);
									bounds = rect;
									// Shrinking the box by one pixel puts the underline at
									// y+height on the last row of the text bounds rather than one
									// row below them.
									bounds.width--;
									bounds.height--;
									if (oldPos != null) {
										try {
											fSourceViewer.getTextWidget().redrawRange(oldPos.offset, oldPos.length, true);

										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
									fSourceViewer.getTextWidget().redrawRange(p.offset, p.length, true);
									oldPos = p;
								}
								return;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}
			}
			// No annotation is under the mouse. If one was highlighted, its old range is redrawn
			// without the box and the remembered annotation is cleared.
			Annotation a = ref.get();
			if (a != null) {
				if (oldPos != null) {
					try {
						fSourceViewer.getTextWidget().redrawRange(oldPos.offset, oldPos.length, true);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				ref = new WeakReference<Annotation>(null);
				bounds = null;
			}
		}
	}

	private Highlighter highlighter = new Highlighter();

	// Replaces the current widget selection with text and places the caret after the inserted
	// text. Returns false, without changing anything, if the selection start lies beyond the text.
	private boolean addTextInCurrentSelection(String text, Point location) {
		StyledText ctrl = fSourceViewer.getTextWidget();
		Point selection = fSourceViewer.getTextWidget().getSelection();

		// The saved range is used only when the current selection lies inside it. For example, a
		// drop captured at (5,9) with the caret now at (5,5) replaces characters 5 to 8. A
		// location of null always keeps the live selection.
		if ((location != null) && (selection.x >= location.x) && (selection.y <= location.y)) {
			selection = location;
		}

		if (selection.x > ctrl.getCharCount()) {
			return false;
		}

		try {
			// The listener is attached just for this replace, so an insertion made while the view
			// is inactive still schedules a model update. Removing it afterwards joins the timer,
			// which waits until the scheduled task has run and posted that update.
			installDocumentListener();

			fSourceViewer.getDocument().replace(selection.x, selection.y - selection.x, text);
			removeDocumentListener();

		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		ctrl.setFocus();

		ctrl.setSelection(selection.x + text.length());
		return true;
	}

	// Set to true when the feature's value is not a String. Edits then go through an
	// ISettableValueCommand adapter instead of a SetCommand.
	private boolean adpatToCommand = false;
	private IWorkbenchPart editorPart;
	// Holds the object that was selected in the tracked editor while the view was locked.
	// Unlocking loads it.
	private WeakReference<EObject> missEObject;

	// Reloads the viewer from the current object. With an object and a CodeCapability it loads the
	// text and enables editing. Otherwise it shows a blank, disabled document and clears the lock.
	private void selectionChanged() {
		EObject eObject = this.eObject == null ? null : this.eObject.get();
		if (eObject != null && codeCapability != null && codeCapability != null) {
			// Pending timer tasks are flushed first, so a write still queued for the previous
			// object is scheduled before the feature and the text are switched.
			timerManager.join();
			eStructuralFeature = codeCapability
					.getEStructuralFeature();
			String txt = null;
			boolean selectionAll = false;
			if (eStructuralFeature != null) {
				try {
					txt = (String) eObject
							.eGet(eStructuralFeature);
					adpatToCommand = false;
				} catch (ClassCastException ex) {
					adpatToCommand = true;
				}
			} else {
				adpatToCommand = false;
				// An object without a feature takes its text from the backup map. If none is
				// stored, "*" is shown fully selected, so typing replaces it.
				String s = mdNodeExpressionsBackup.get(EcoreUtil.getURI(eObject));
				if (s == null) {
					txt = "*";
					selectionAll = true;
				} else {
					txt = s;
				}
			}

			if (txt == null) {
				txt = "";
			}

			// The viewer is unconfigured before the content and partitioner change, then
			// configured again with a new configuration that follows the syntax coloring toggle.
			fSourceViewer.unconfigure();
			doc.set(txt);
			sourceViewerConfiguration =
					new XPathViewerConfiguration(codeCapability, highlightSyntaxAction.isChecked());
			IDocumentPartitioner partioner =
					PartitionerProvider.createPartitioner();
			doc.setDocumentPartitioner(partioner);
			if (partioner != null) {
				partioner.connect(doc);
			}
			highlighter.clear();
			// The document is set again only when the viewer no longer shows doc, which happens
			// after the blank branch below installed a fresh Document.
			if ((fSourceViewer.getDocument() == null) ||
					(fSourceViewer.getDocument() != doc))
				fSourceViewer.setDocument(doc, new AnnotationModel());
			fSourceViewer.configure(sourceViewerConfiguration);
			ep = new WeakReference<IWorkbenchPart>(Workbench.getInstance()
					.getActiveWorkbenchWindow().getActivePage().getActiveEditor());

			// Undo and redo actions are rebuilt because the undo context depends on the new
			// object's editing domain.
			createUndoRedoActions();
			// In command mode the viewer is enabled only if the object adapts to
			// ISettableValueCommand. Otherwise there would be no way to write the text back.
			if (adpatToCommand) {
				fSourceViewer
						.getControl()
						.setEnabled(
								Platform
										.getAdapterManager()
										.getAdapter(this.eObject.get(),
												ISettableValueCommand.class) != null);
			} else {
				fSourceViewer.getControl().setEnabled(true);
			}
			fSourceViewer.getTextWidget().setBackground(
					null);
			// The caret goes to offset 0 first. The selection saved for this object, if any,
			// overrides it at the end.
			fSourceViewer.getTextWidget().setSelection(0);
			if (selectionAll) {
				fSourceViewer.setSelectedRange(0, txt.length());
			}
			sourceViewerConfiguration.getUndoManager(fSourceViewer).connect(fSourceViewer);
			findAction.update();

			viewerLocationHelper.setContext(eObject);

			ISelection s = positionBackup.getPosition(eObject);
			if (s != null) {
				fSourceViewer.setSelection(s);
			}

		} else {
			// The blank state uses a plain configuration with no hyperlink detectors or presenter,
			// and the widget is only touched while it is not disposed.
			fSourceViewer.unconfigure();
			highlighter.clear();
			fSourceViewer.setDocument(new Document(), new AnnotationModel());
			fSourceViewer
					.configure(sourceViewerConfiguration =
							new SourceViewerConfiguration() {
								@Override
								public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
									return null;
								}

								@Override
								public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
									return null;
								}
							});
			if (!fSourceViewer.getControl().isDisposed()) {
				fSourceViewer.getControl().setEnabled(false);
				fSourceViewer
						.getTextWidget()
						.setBackground(
								Display.getDefault()
										.getSystemColor(
												SWT.COLOR_WIDGET_BACKGROUND));
			}
			setTextIsLocked(false);
			findAction.update();
		}
	}

	// Registers a selection listener that follows editor selections and decides whether the view
	// loads the selected object, remembers it as missed, or ignores it.
	private void installServiceListener() {
		ISelectionService service = getSite().getService(ISelectionService.class);
		customSelectionListener =
				new CustomSelectionListener() {
					private IWorkbenchPart precEditorPart;

					@Override
					public void partClosed(IWorkbenchPart part) {
						super.partClosed(part);
						if ((TextView.this.ep != null) && (part == TextView.this.ep.get())) {
							TextView.this.ep = new WeakReference<IWorkbenchPart>(null);
						}
					}

					@Override
					public void selectionChanged(IWorkbenchPart part, ISelection selection) {
						// Only editors and the Project Explorer drive this view. Selections in
						// other views are ignored.
						if ((!(part instanceof IEditorPart)) && (!"org.eclipse.ui.navigator.ProjectExplorer".equals(part.getSite().getId()))) {
							return;
						}
						// The outgoing object's viewer selection is saved before
						// super.selectionChanged replaces the tracked object.
						EObject oldObj = this.getEObject();
						if ((oldObj != null) && (fSourceViewer != null) && (!fSourceViewer.getControl().isDisposed())) {
							positionBackup.setPosition(oldObj, fSourceViewer.getSelection());
						}

						super.selectionChanged(part, selection);

						// A multiple or empty selection clears the tracked object reference before
						// handling, which leads to the blank state.
						if ((selection instanceof IStructuredSelection) && (((IStructuredSelection) selection).size() > 1)) {
							eObject = null;
							handleSelectionChanged();
						} else if (selection.isEmpty()) {
							eObject = null;
							handleSelectionChanged();
						}

					}

					// Switching to another part always drops the lock. If the view is unlocked and
					// Alt is not held, the object is loaded. Otherwise the object is remembered as
					// missed, but only when it comes from the same editor.
					public void handleSelectionChanged() {
						IWorkbenchPart part = getPart();
						if (part != precEditorPart) {
							Util.isTextEditorLocked = false;
							lockAction.setChecked(false);
						}

						if ((!Util.isTextEditorLocked) && (Util.currentKeyPressed != SWT.ALT)) {
							setEObject(getEObject());
							editorPart = getPart();

							TextView.this.selectionChanged();
						} else {
							if (editorPart == getPart()) {
								missEObject = new WeakReference<EObject>(getEObject());
								dropedLastSelection = false;
							}
						}

						// Editing needs the diagram in edit mode, when the part is a diagram, and
						// an editable capability. The part must also be an editor or the object an
						// MdNode.
						boolean isEditable = true;
						if (editorPart instanceof IDiagramWorkbenchPart) {
							isEditable = (((IDiagramWorkbenchPart) editorPart).getDiagramEditPart() != null)
									&& (((IDiagramWorkbenchPart) editorPart).getDiagramEditPart().isEditModeEnabled());
						}

						if (codeCapability != null) {
							isEditable = isEditable && (codeCapability.isEditable());
						}

						fSourceViewer.setEditable(((part instanceof IEditorPart) ||
								((eObject != null) && ((eObject.get() instanceof MdNode)))) &&
								isEditable);

						if (fSourceViewer.isEditable()) {

							fSourceViewer.getTextWidget().setBackground(null);
						} else {
							fSourceViewer.getTextWidget().setBackground(
									Display.getDefault()
											.getSystemColor(
													SWT.COLOR_WIDGET_BACKGROUND));
						}
						precEditorPart = part;

					}

					@Override
					protected void releasSpecializedResources(IWorkbenchPart part) {
						if ((part == precEditorPart) || (part == editorPart)) {
							precEditorPart = null;
							missEObject = null;
							dropedLastSelection = false;
							editorPart = null;
							setEObject(null);
							TextView.this.selectionChanged();
						}
					}

				};
		customSelectionListener.setListenFile(false);
		customSelectionListener.setService(service);
		service.addSelectionListener(customSelectionListener);
	}

	// Detaches everything this view registered: the feature adapter on the model object, the part
	// and lock listeners, the find handler activation, the selection and text listeners. Pending
	// timer tasks are joined before the part is disposed.
	@Override
	public void dispose() {
		positionBackup.dispose();
		viewerLocationHelper.dispose();
		currenEditingDomain = null;
		if ((featureAdapter != null) && (featureAdapter.getTarget() != null)) {
			featureAdapter.getTarget().eAdapters().remove(featureAdapter);
		}

		getSite().getPage().removePartListener(this);
		SharingReadOnlyEditingDomainFactory.getInstance().removeListener(lockListener);
		IHandlerService handlerService = getSite().getService(IHandlerService.class);
		handlerService.deactivateHandler(findActivation);
		removeSelectionListener();
		removeDocumentListener();
		removeAddTextListener();
		super.dispose();
	}

	// Detaches the document listener, then joins the pending update tasks through syncExec on the
	// current display. The callers shown here all run on the UI thread.
	private void removeDocumentListener() {
		if (documentListener != null) {
			doc.removeDocumentListener(documentListener);
		}

		if (timerManager != null) {
			Display.getCurrent().syncExec(new Runnable() {
				@Override
				public void run() {
					timerManager.join();
				}
			});
		}
	}

	private void removeAddTextListener() {
		IndyEventManager.INSTANCE.removeListener("AddTextListener", iel);
	}

	private void removeSelectionListener() {
		ISelectionService service = getSite().getService(ISelectionService.class);
		service.removeSelectionListener(customSelectionListener);
	}

	// Prefers the default undo context of the object's workspace command stack, so undo and redo
	// here share history with the editor. Otherwise it falls back to the viewer's own undo
	// manager, or returns null.
	private IUndoContext getUndoContext() {
		if (eObject != null) {
			EObject obj = eObject.get();
			if (obj != null) {
				TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(obj);
				if (domain != null) {
					CommandStack stack = domain.getCommandStack();
					if (stack instanceof IWorkspaceCommandStack) {
						return ((IWorkspaceCommandStack) stack).getDefaultUndoContext();
					}
				}
			}
		}
		if (fSourceViewer instanceof ITextViewerExtension6) {
			IUndoManager undoManager = ((ITextViewerExtension6) fSourceViewer).getUndoManager();
			if (undoManager instanceof IUndoManagerExtension) {
				return ((IUndoManagerExtension) undoManager).getUndoContext();
			}
		}
		return null;
	}

	// Any old operation-history handler under the same ID is disposed before it is replaced. The
	// new handler is also set as the global handler of the editor's action bars when the tracked
	// part has an editor site.
	private void registerUndoRedoAction(String actionId, OperationHistoryActionHandler action) {
		IAction oldAction = getAction(actionId);
		if (oldAction instanceof OperationHistoryActionHandler) {
			((OperationHistoryActionHandler) oldAction).dispose();
		}
		setAction(actionId, action);
		IActionBars actionBars = null;
		if (getEditorSite() instanceof IEditorSite) {
			actionBars = ((IEditorSite) getEditorSite()).getActionBars();
		}
		if (actionBars != null) {
			actionBars.setGlobalActionHandler(actionId, action);
		}
	}

	// Returns the site of the editor captured in ep, or null once that editor has been closed or
	// collected.
	protected IWorkbenchSite getEditorSite() {
		IWorkbenchPart ep = this.ep == null ? null : this.ep.get();
		if (ep != null)
			return ep.getSite();
		return null;
	}

	// With an undo context, new operation-history undo and redo handlers replace and dispose the
	// old ones. Without one, text-operation actions are created only if none exist yet, so an
	// existing action is kept.
	protected void createUndoRedoActions() {
		IUndoContext undoContext = getUndoContext();
		if (undoContext != null) {
			OperationHistoryActionHandler undoAction = new UndoActionHandler(getSite(), undoContext);
			undoAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_UNDO);
			IAction oldUndo = getAction(ITextEditorActionConstants.UNDO);
			if (oldUndo instanceof OperationHistoryActionHandler) {
				((OperationHistoryActionHandler) oldUndo).dispose();
			}
			setAction(ITextEditorActionConstants.UNDO, undoAction);

			OperationHistoryActionHandler redoAction = new RedoActionHandler(getSite(), undoContext);
			redoAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_REDO);
			IAction oldRedo = getAction(ITextEditorActionConstants.REDO);
			if (oldRedo instanceof OperationHistoryActionHandler) {
				((OperationHistoryActionHandler) oldRedo).dispose();
			}
			setAction(ITextEditorActionConstants.REDO, redoAction);
		} else {
			if (getAction(ITextEditorActionConstants.UNDO) == null) {
				String BUNDLE_FOR_CONSTRUCTED_KEYS = "org.eclipse.ui.texteditor.ConstructedEditorMessages";
				ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_FOR_CONSTRUCTED_KEYS);
				ResourceAction action = new TextOperationAction(rb, "Editor.Undo.", new TextEditor(), ITextOperationTarget.UNDO);
				action.setHelpContextId(IAbstractTextEditorHelpContextIds.UNDO_ACTION);
				action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_UNDO);
				setAction(ITextEditorActionConstants.UNDO, action);
			}

			if (getAction(ITextEditorActionConstants.REDO) == null) {
				String BUNDLE_FOR_CONSTRUCTED_KEYS = "org.eclipse.ui.texteditor.ConstructedEditorMessages";
				ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_FOR_CONSTRUCTED_KEYS);
				ResourceAction action = new TextOperationAction(rb, "Editor.Redo.", new TextEditor(), ITextOperationTarget.REDO);
				action.setHelpContextId(IAbstractTextEditorHelpContextIds.REDO_ACTION);
				action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_REDO);
				setAction(ITextEditorActionConstants.REDO, action);
			}
		}
	}

	// Holds the timer of the most recent edit. documentChanged replaces it on every change, and
	// TimerManager.join sets it to null.
	Timer timer = null;

	// Counts scheduled update tasks that have not finished and lists those still allowed to run.
	// The joining flag stops new tasks from being scheduled while a join is waiting.
	private class TimerManager {
		private volatile int currentTimerTasks = 0;
		private boolean joining = false;
		private List<UpdateObjectRunnable> createdTasks = new ArrayList<UpdateObjectRunnable>();

		/**
		 * Snapshots the object reference, the current text and the feature at scheduling time, so
		 * later selection changes do not redirect this write. The task runs 300 ms later.
		 */
		public void createTimeTask() throws Exception {
			if (joining) {
				throw new Exception("Cannot schedule while joining");
			}
			timer.schedule(new TextView.UpdateObjectRunnable(eObject, doc.get(), eStructuralFeature), 300);
		}

		public void resetTimer() {
		}

		/**
		 * Polls every 30 ms until no task is outstanding, blocking the calling thread. A task
		 * counts as finished once it has posted its update to the display thread, so the model
		 * change itself may still be queued when join returns.
		 */
		public void join() {
			joining = true;

			while (currentTimerTasks != 0) {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			joining = false;
			timer = null;
		}
	}

	private TimerManager timerManager = new TimerManager();

	// A single debounced write of the text into the model. The constructor counts and lists the
	// task under the timerManager lock, and ownTimer captures the timer that documentChanged
	// created just before.
	private class UpdateObjectRunnable extends TimerTask {
		boolean started = false;
		private final Timer ownTimer = timer;
		private WeakReference<EObject> object;
		private String val;
		private EStructuralFeature feature;

		UpdateObjectRunnable(WeakReference<EObject> object, String val, EStructuralFeature feature) {
			this.object = object;
			this.val = val;
			this.feature = feature;
			synchronized (timerManager) {
				timerManager.currentTimerTasks++;
				timerManager.createdTasks.add(this);
			}
		}

		@Override
		public void run() {
			// A task that documentChanged already dropped from the list does nothing. Marking it
			// started under the same lock stops documentChanged from dropping it afterwards.
			synchronized (timerManager) {
				if (!timerManager.createdTasks.contains(this)) {
					return;
				}
				started = true;
			}
			try {
				getSite().getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							// Set before the model is touched, so featureAdapter ignores the
							// notification this write produces. The finally block clears it again.
							updatingFeature = true;
							if (feature != null) {
								EObject object = UpdateObjectRunnable.this.object.get();

								TransactionalEditingDomain ted =
										TransactionUtil.getEditingDomain(object);
								// If the object yields no editing domain, the domain remembered by
								// setEObject is used, and a proxy object is resolved through that
								// domain's resource set.
								if (ted == null) {
									ted = currenEditingDomain.get();
									if ((ted != null) && (object.eIsProxy())) {
										object = ted.getResourceSet().getEObject(((InternalEObject) object).eProxyURI(), true);
									}
								}
								if (ted != null) {
									Object o = null;

									// In command mode an empty text is ignored. The adapter
									// command receives the new value and undo and redo callbacks
									// that move the view between the initial target and the
									// replacement target and feature.
									if (adpatToCommand) {
										if ((val == null) || (val.isEmpty()))
											return;
										o = (Command) Platform.getAdapterManager().getAdapter(object, ISettableValueCommand.class);
										if (o != null) {
											((ISettableValueCommand) o).setFeatureNewValue(val);
											final ISettableValueCommand svc = (ISettableValueCommand) o;
											((ISettableValueCommand) o).setUndo(new Runnable() {
												@Override
												public void run() {
													UpdateObjectRunnable.this.object = new WeakReference<EObject>(svc.getInitialTarget());
													feature = null;
													eStructuralFeature = null;
													setEObject(svc.getInitialTarget());
													adpatToCommand = true;
												}
											});
											((ISettableValueCommand) o).setRedo(new Runnable() {
												@Override
												public void run() {
													UpdateObjectRunnable.this.object = new WeakReference<EObject>(svc.getReplacementFeatureTarget());
													feature = svc.getReplacementFeature();
													eStructuralFeature = svc.getReplacementFeature();
													setEObject(svc.getReplacementFeatureTarget());
													adpatToCommand = false;
												}
											});
										}
									} else {

										Object obj = object.eGet(feature);

										// A SetCommand is created only when the value really
										// changes, with null counted as equal to "". For example,
										// null and "" produce no command, while "a" and "b" do.
										if (((obj == null) && (!val.equals(""))) || ((obj != null) && (!obj.equals(val)))) {
											o = new SetCommand(ted, object, feature, val);
										}
									}

									if (o != null) {
										// Running the command on the domain's command stack makes
										// the edit undoable together with the editor's other
										// changes.
										ted.getCommandStack().execute((Command) o);
									}
								} else {
									String mess = "";
									Resource r = null;
									if (object != null) {
										r = object.eResource();
									}
									Activator
											.getDefault()
											.getLog()
											.log(new Status(IStatus.WARNING, "com.zenriza.ui.text.editor",
													"No EditingDomain for " +
															(r == null ? object.toString() : r.getURI())));
								}

							} else {
								EObject object = UpdateObjectRunnable.this.object.get();
								if (object != null) {
									// Before a new URI is added, the oldest entry is evicted once
									// the map has more than 50 entries. With 51 entries and a new
									// key, one is removed and one added, so the map stays at 51.
									if ((mdNodeExpressionsBackup.size() > 50) && (mdNodeExpressionsBackup.get(EcoreUtil.getURI(object)) == null)) {
										synchronized (mdNodeExpressionsBackup) {
											mdNodeExpressionsBackup.remove(mdNodeExpressionsBackup.keySet().iterator().next());
										}
									}
									mdNodeExpressionsBackup.put(EcoreUtil.getURI(object), val);
								}
							}
						} catch (Exception ex) {

							ex.printStackTrace();
							Activator
									.getDefault()
									.getLog()
									.log(new Status(IStatus.ERROR, "com.zenriza.ui.text.editor",
											"Something went wrong while executing ExpressionEditor command in async mode", ex));

						} finally {
							updatingFeature = false;
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
				Activator.getDefault().getLog()
						.log(new Status(IStatus.WARNING, "com.zenriza.ui.text.editor",
								"Failed to execute ExpressionEditor command", ex));
			}

			// Cancels this task's own timer. Only then does it decrement the counter and leave the
			// list, which lets a waiting join return.
			ownTimer.cancel();
			synchronized (timerManager) {
				timerManager.currentTimerTasks--;
				timerManager.createdTasks.remove(this);
			}
		}
	}

	// Builds the listener once and reuses it, so removeDocumentListener can detach the same
	// instance later.
	private void installDocumentListener() {
		if (documentListener == null) {
			documentListener = new IDocumentListener() {
				@Override
				public void documentAboutToBeChanged(DocumentEvent event) {
					// nothing to do
				}

				@Override
				public void documentChanged(DocumentEvent event) {
					// Debounces edits. The previous timer is cancelled, its unstarted tasks are
					// dropped and uncounted, and a new timer schedules the latest text. For
					// example, three keystrokes within 300 ms leave only the last one, written 300
					// ms after it.
					if (timer != null) {
						timer.cancel();
						synchronized (timerManager) {
							Iterator<UpdateObjectRunnable> it = timerManager.createdTasks.iterator();

							while (it.hasNext()) {
								UpdateObjectRunnable r = it.next();
								if (!r.started) {
									it.remove();
									timerManager.currentTimerTasks--;
								}
							}
						}
					}
					timer = new Timer();
					try {
						timerManager.createTimeTask();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
		doc.addDocumentListener(documentListener);
	}

	// The context menu is rebuilt from fillContextMenu each time it is shown. It is registered
	// with the site so other plug-ins can add to the "additions" group.
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				TextView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(fSourceViewer.getControl());
		fSourceViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, fSourceViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.setRemoveAllWhenShown(true);
	}

	// Separates the plug-in contributions in "additions" from the view's own find action.
	private void fillContextMenu(IMenuManager manager) {
		manager.add(contentAssistAction);
		manager.add(lockAction);
		// Other plug-ins can contribute there actions here
		manager.add(new Separator("additions"));
		manager.add(findAction);
	}

	// A toolbar checkbox, checked by default, that turns syntax coloring on or off. Each run
	// rebuilds the viewer configuration. Without a CodeCapability it does nothing.
	class CodeStyleAction extends Action {
		public CodeStyleAction() {
			super("", Action.AS_CHECK_BOX);
			this.setToolTipText(Messages.TextView_26);
			setImageDescriptor(Activator
					.getImageDescriptor("icons/syntax-coloring-16x16.png"));
			this.setChecked(true);
		}

		@Override
		public void run() {
			if (codeCapability != null) {
				fSourceViewer.unconfigure();
				sourceViewerConfiguration =
						new XPathViewerConfiguration(codeCapability, this.isChecked());
				IDocumentPartitioner partioner =
						PartitionerProvider.createPartitioner();
				doc.setDocumentPartitioner(partioner);
				if (partioner != null) {
					partioner.connect(doc);
				}
				highlighter.clear();
				// The document is set again with a fresh annotation model, so the new partitioner
				// and presentation take effect. This is also why the highlighter was cleared
				// above.
				fSourceViewer.setDocument(doc, new AnnotationModel());
				fSourceViewer.configure(sourceViewerConfiguration);
				getViewSite().getActionBars().getToolBarManager().update(true);
			}
		}
	}

	// The UDF and syntax actions are created only here. setEObject uses them, so it must not run
	// before contributeToActionBars.
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(lockAction);
		manager.add(findAction);
		manager.add(nativeEvalAction);
		manager.add(evalAction);
		manager.add(showUdfAction = new ViewUDFRegistryAction(fSourceViewer));
		manager.add(new Separator());
		manager.add(highlightSyntaxAction = new CodeStyleAction());

	}

	private FindHandler findAndReplaceHandler;
	private IHandlerActivation findActivation;

	// The class that creates the command handler
	private class FindHandler extends AbstractHandler {

		public FindHandler() {
			super();
		}

		@Override
		public Object execute(ExecutionEvent event) throws ExecutionException {
			if ((fSourceViewer != null) && (fSourceViewer.getDocument() != null)) {
				findAction.run();
			}
			return null;
		}

		@Override
		public boolean isEnabled() {
			if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart() == TextView.this) {
				return true;
			}
			return false;

		}
	}

	// The activation code trigger is installed first, because setAction registers each action with
	// it and it needs the key binding service set by install.
	protected void createActions() {
		fActivationCodeTrigger = new ActivationCodeTrigger();
		fActivationCodeTrigger.install();

		contentAssistAction =
				new Action(Messages.TextView_27) {
					@Override
					public void run() {
						// The content assistant comes from the current configuration, so it is
						// installed again on each run to follow the object's latest configuration.
						IContentAssistant ca = sourceViewerConfiguration.getContentAssistant(fSourceViewer);
						if (ca != null) {
							ca.install(fSourceViewer);
							ca.showPossibleCompletions();
						}
					}
				};
		contentAssistAction
				.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals");
		setAction(Messages.TextView_28, contentAssistAction);

		// The lock is a static flag in Util, shared with the selection listener. It starts
		// unlocked whenever the actions are created.
		Util.isTextEditorLocked = false;
		lockAction =
				new Action(Messages.TextView_29) {
					@Override
					public void run() {
						// Locking is only possible while a CodeCapability exists. On unlock, if an
						// object was missed, the view either reselects the current object's shape
						// edit parts in the diagram, after a successful drop, or loads the missed
						// object.
						if (codeCapability == null) {
							setTextIsLocked(false);
						} else {
							setTextIsLocked(lockAction.isChecked());
						}
						EObject eObject = TextView.this.eObject == null ? null : TextView.this.eObject.get();
						EObject missEObject =
								TextView.this.missEObject == null ? null : TextView.this.missEObject.get();

						if ((!lockAction.isChecked()) && (missEObject != null) && (missEObject != eObject)) {
							StructuredSelection ss = null;

							DiagramGraphicalViewer viewer = null;
							for (Object o : ((IStructuredSelection) editorPart.getSite().getSelectionProvider().getSelection()).toList()) {
								if (o instanceof IGraphicalEditPart) {
									viewer = (DiagramGraphicalViewer) ((IGraphicalEditPart) o)
											.getRoot().getViewer();
									List l = viewer.findEditPartsForElement(EMFCoreUtil.getProxyID(eObject), ShapeNodeEditPart.class);
									ss = new StructuredSelection(l);
								}
							}
							if ((dropedLastSelection) && (ss != null)) {
								viewer.setSelection(ss);
							} else {
								setEObject(missEObject);
								selectionChanged();
							}
						}
					}
				};
		lockAction.setImageDescriptor(Activator.getImageDescriptor("/icons/lock-16x16.png"));
		lockAction.setToolTipText(Messages.TextView_29);
		lockAction.setChecked(false);
		// Ctrl+L toggles the lock.
		lockAction.setAccelerator(SWT.CTRL | 'L');
		setAction(Messages.TextView_30,
				lockAction);

		// The find/replace action is bound to this view, so it obtains its target through
		// getAdapter(IFindReplaceTarget). It is registered under two IDs.
		findAction = new FindReplaceAction(ResourceBundle.getBundle("org.eclipse.ui.texteditor.ConstructedTextEditorMessages"), null, this);
		findAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_FIND_AND_REPLACE);
		findAction.setText(Messages.TextView_32);

		setAction(ITextEditorActionConstants.FIND, findAction);

		try {
			findAction.setImageDescriptor(ImageDescriptor.createFromURL(new URL("platform:/plugin/org.eclipse.search/icons/full/eview16/searchres.png")));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		setAction(Messages.TextView_34,
				findAction);

		// evaluate xpath
		nativeEvalAction = new Action(Messages.TextView_35) {
			@Override
			public void run() {
				MessageConsole m = Util.findConsole("Xpath");
				m.activate();
				m.clearConsole();
				MdNode node = (MdNode) eObject.get();
				try {
					String expression = fSourceViewer.getDocument().get();
					Object result = node.evaluateMdSet(expression);
					try (MessageConsoleStream mcs =
							m.newMessageStream()) {
						if (result instanceof List) {
							for (Object o : (List) result) {
								mcs.println(o.toString());
							}
						} else {
							mcs.println(result.toString());
						}
					}
				} catch (Exception e) {

					if (e.getCause() != null) {
						MessageDialog.openError(Display.getCurrent().getActiveShell(),
								"Xpath Error", e.getCause().getMessage());
					} else {
						MessageDialog.openError(Display.getCurrent().getActiveShell(),
								"Xpath Error", e.getMessage());
					}

					try {
						try (MessageConsoleStream stream = m.newMessageStream()) {
							stream.println(e.getMessage());
						}
					} catch (IOException ex) {
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Exception while closing stream", ex);
					}

				}
			}
		};

		evalAction = new Action(Messages.TextView_39) {
					@Override
					public void run() {
						MdNode node = (MdNode) eObject.get();
						String expression = fSourceViewer.getDocument().get();
						String srcExpression = expression;
						// The helper turns the typed expression into a script for the node.
						// Wrapping it in string-join with codepoint 10, a line feed, turns a
						// sequence result into one newline-separated string.
						String toEval = XPathExpressionHelper.INSTANCE.getXPathScript(node, expression);

						toEval = "string-join(" + toEval + ",codepoints-to-string(10))";

						// The original typed expression travels with the call as
						// EXPRESSION_SOURCE. A busy synchronizer results in an information dialog.
						try {
							E4InjectorHelper
									.getService(IXPathEvaluationService.class)
									.evaluate(
											node.eResource().getURI(),
											toEval,
											ParameterBuilder
													.create(IXPathEvaluationService.Option.class, String.class)
													.set(IXPathEvaluationService.Option.EXPRESSION_SOURCE,
															srcExpression));
						} catch (IGenerationService.SynchronizerBusyException ex) {
							MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "XPath Evaluation", Messages.TextView_47);
						}
					}
				};
	}

	// Keeps the shared lock flag and the lock checkbox in step. Callers that clear the view use
	// this to unlock.
	public void setTextIsLocked(boolean value) {
		Util.isTextEditorLocked = value;
		lockAction.setChecked(value);
	}

	// A null action removes the mapping and unregisters the old action from key activation.
	// Otherwise the action takes actionID as its ID if it has none and is registered for key
	// activation.
	public void setAction(String actionID, IAction action) {
		Assert.isNotNull(actionID);
		if (action == null) {
			action = (IAction) fActions.remove(actionID);
			if (action != null) {
				fActivationCodeTrigger.unregisterActionFromKeyActivation(action);
			}
		} else {
			if (action.getId() == null)
				action.setId(actionID);
			fActions.put(actionID, action);
			fActivationCodeTrigger.registerActionForKeyActivation(action);
		}
	}

	// On a miss, looks for an action contributed through the extension registry and caches it
	// through setAction, so the registry is searched only until an action is found.
	public IAction getAction(String actionID) {
		Assert.isNotNull(actionID);
		IAction action = (IAction) fActions.get(actionID);
		if (action == null) {
			action = findContributedAction(actionID);
			if (action != null) {
				setAction(actionID, action);
			}
		}
		return action;
	}

	// Collects the "action" children whose actionID matches, from "editorContribution" elements
	// that target this view's site ID. Several candidates are ordered by
	// ConfigurationElementSorter and the first is used. An unmapped command yields null.
	private IAction findContributedAction(String actionID) {
		final String TAG_CONTRIBUTION_TYPE = "editorContribution"; //$NON-NLS-1$

		// Get all contributions to the workbench.
		List actions = new ArrayList();
		IConfigurationElement[] elements =
				Platform.getExtensionRegistry().getConfigurationElementsFor(
						PlatformUI.PLUGIN_ID, "editorActions");
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement element = elements[i];
			if (TAG_CONTRIBUTION_TYPE.equals(element.getName())) {
				// If this contribution matches our editor ID, then search its
				// actions.
				if (getSite().getId().equals(
						element.getAttribute("targetID"))) {
					IConfigurationElement[] children =
							element.getChildren("action");
					for (int j = 0; j < children.length; j++) {
						IConfigurationElement child = children[j];
						if (actionID.equals(child
								.getAttribute("actionID"))) {
							actions.add(child);
						}
					}
				}
			}
		}

		int actionSize = actions.size();
		if (actionSize > 0) {
			IConfigurationElement element;
			if (actionSize > 1) {
				IConfigurationElement[] actionArray =
						new IConfigurationElement[actionSize];
				actions.toArray(actionArray);
				ConfigurationElementSorter sorter =
						new ConfigurationElementSorter() {
							@Override
							public IConfigurationElement getConfigurationElement(Object object) {
								return (IConfigurationElement) object;
							}
						};
				sorter.sort(actionArray);
				element = actionArray[0];
			} else {
				element = (IConfigurationElement) actions.get(0);
			}

			try {
				return new ContributedAction(getSite(), element);
			} catch (CommandNotMappedException e) {
				// Ignore action.
			}
		}

		return null;
	}

	// Focusing the view may reload the object from the active editor's selection, but never while
	// locked. The text widget always receives focus at the end.
	@Override
	public void setFocus() {
		IWorkbenchPage page = Workbench.getInstance().getActiveWorkbenchWindow().getActivePage();
		IEditorPart part = page != null ? page.getActiveEditor() : null;
		IWorkbenchPart active = page != null ? page.getActivePart() : null;

		parent.setFocus();

		// The active part is the active editor. The view reloads from that editor when nothing is
		// loaded or the editor differs from the tracked one.
		if (part == active) {
			if ((part != this) &&
					((eObject == null) || (eObject.get() == null) || (part != editorPart))) {
				editorPart = part;
				if (!Util.isTextEditorLocked) {
					setEObject(getSelectedObject());
					selectionChanged();
				}
			}
		} else {
			// Another part is active. The view reloads only when nothing is loaded, and it adopts
			// the editor unless the Project Explorer is the active part.
			if ((eObject == null) || (eObject.get() == null)) {
				if ((editorPart != part) && (!"org.eclipse.ui.navigator.ProjectExplorer".equals(active.getSite().getId()))) {
					editorPart = part;
				}
				if (!Util.isTextEditorLocked) {
					setEObject(getSelectedObject());
					selectionChanged();
				}
			}
		}

		fSourceViewer.getControl().setFocus();
	}

	// Reads the first element of the tracked editor's selection. A graphical edit part yields its
	// IExpressionEditorCompliant adapter or else its semantic element. Other adaptables are asked
	// for an EObject. Anything else gives null.
	public EObject getSelectedObject() {
		Object selection =
				editorPart != null && editorPart.getSite().getSelectionProvider() != null
						? editorPart.getSite().getSelectionProvider().getSelection() : null;
		if ((selection != null) && (selection instanceof IStructuredSelection)) {
			Object object = ((IStructuredSelection) selection).getFirstElement();
			if (object instanceof IGraphicalEditPart) {
				EObject expression = (EObject) Platform.getAdapterManager().getAdapter(object, IExpressionEditorCompliant.class);
				if (expression != null)
					return expression;

				return ((IGraphicalEditPart) object).resolveSemanticElement();
			} else if (object instanceof IAdaptable) {
				return ((IAdaptable) object).getAdapter(EObject.class);
			}
		}
		return null;
	}

	// The adapter of the current object that supplies the edited feature, its editability and its
	// coding style. A null value means the object cannot be edited in this view.
	private CodeCapability codeCapability;
	// The editing domain of the current object, held weakly. Update tasks fall back to it when
	// their object yields no domain.
	private WeakReference<TransactionalEditingDomain> currenEditingDomain =
			new WeakReference<TransactionalEditingDomain>(null);

	// Points the view at a new object, but does not reload the text; callers follow up with
	// selectionChanged. It resolves the capability and domain, moves featureAdapter from the old
	// object to the new one, and enables the actions that depend on the object.
	private void setEObject(EObject o) {
		if (o != null) {
			codeCapability =
					Platform.getAdapterManager().getAdapter(o,
							CodeCapability.class);
		} else {
			codeCapability = null;
		}

		if (o == null) {
			currenEditingDomain = new WeakReference<TransactionalEditingDomain>(null);
		} else {
			TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(o);
			if (currenEditingDomain.get() != domain)
				currenEditingDomain = new WeakReference<TransactionalEditingDomain>(domain);
		}

		getViewSite().getActionBars().getToolBarManager().update(true);
		EObject eObject = this.eObject == null ? null : this.eObject.get();
		if (eObject != null)
			eObject.eAdapters().remove(featureAdapter);
		this.eObject = new WeakReference<EObject>(o);
		evalAction.setEnabled(o instanceof MdNode);
		nativeEvalAction.setEnabled(o instanceof MdNode);
		if ((codeCapability != null) && (o != null)) {
			o.eAdapters().add(featureAdapter);
		}

		// Syntax coloring can be toggled only for a coding style other than NONE, and the UDF
		// registry is allowed only for MAPPING_SQL.
		if ((codeCapability != null) &&
				(codeCapability.getCodingStyleInfo() != CodeCapability.NONE)) {
			highlightSyntaxAction.setEnabled(true);

		} else {

			highlightSyntaxAction.setEnabled(false);
		}

		showUdfAction.setAllowed((codeCapability != null) && (codeCapability.getCodingStyleInfo() == CodeCapability.MAPPING_SQL));
		getViewSite().getActionBars().getToolBarManager().update(true);

	}

	// Reloads the text when the capability's feature is set from outside this view. Notifications
	// are skipped while locked, during this view's own writes, or without a capability. The caret
	// is kept near its old offset.
	private Adapter featureAdapter =
			new AdapterImpl() {
				@Override
				public void notifyChanged(Notification msg) {
					if (!locked) {
						if ((updatingFeature) || (codeCapability == null)) {
							return;
						}
						if ((msg.getEventType() == Notification.SET) &&
								(msg.getFeature() != null) &&
								(msg.getFeature().equals(codeCapability.getEStructuralFeature()))) {
							Point pt = fSourceViewer.getTextWidget().getSelection();
							selectionChanged();
							// The caret is clamped to the last character and moved back off a
							// newline. For example, with "ab\n" and the caret at 5, index becomes
							// 2, then 1. Empty text gives -1, then 0, and getText throws, so the
							// caret stays at 0.
							int index = -1;
							if (pt.x < fSourceViewer.getTextWidget().getText().length()) {
								index = pt.x;
							} else {
								index = fSourceViewer.getTextWidget().getText().length() - 1;
							}
							if (index == -1) {
								index = 0;
							}
							try {
								String s = fSourceViewer.getTextWidget().getText(index, index);
								if (s.equals("\n")) {
									index--;
								}
								fSourceViewer.getTextWidget().setSelection(index);
							} catch (IllegalArgumentException e) {
							}
						}
					}
				}
			};

	private boolean locked = false;
	// Reacts only to ".proc" resources that contain the edited object and whose lock event names
	// the object's editing domain. A released lock makes the viewer read-only and grey, and an
	// acquired lock makes it editable again.
	IResourceLocker.IResourceLockerListener lockListener =
			new IResourceLocker.IResourceLockerListener() {
				private boolean isUriMatchEditedEObject(final URI resourceURI) {
					final EObject eObject = TextView.this.eObject == null ? null : TextView.this.eObject.get();
					if (eObject != null) {
						final Resource r = eObject.eResource();
						if (r != null && r.getURI().equals(resourceURI)) {
							return true;
						}
					}
					return false;
				}

				@Override
				public void handleLockReleased(final URI resourceURI, final String editingDomainId) {
					if (fSourceViewer != null && fSourceViewer.getTextWidget() != null && !fSourceViewer.getTextWidget().isDisposed()) {
						if ("proc".equals(resourceURI.fileExtension()) && isUriMatchEditedEObject(resourceURI)) {
							final EObject eObject = TextView.this.eObject == null ? null : TextView.this.eObject.get();
							if (eObject != null && eObject.eResource() != null) {
								final TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(eObject);
								if (editingDomain != null && editingDomain.getID().equals(editingDomainId)) {
									fSourceViewer.setEditable(false);
									fSourceViewer.getTextWidget().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
								}
							}
						}
					}
				}

				@Override
				public void handleLockAcquired(final URI resourceURI, final String editingDomainId) {
					if (fSourceViewer != null && fSourceViewer.getTextWidget() != null && !fSourceViewer.getTextWidget().isDisposed()) {
						if ("proc".equals(resourceURI.fileExtension()) && isUriMatchEditedEObject(resourceURI)) {
							final EObject eObject = TextView.this.eObject == null ? null : TextView.this.eObject.get();
							if (eObject != null && eObject.eResource() != null) {
								final TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(eObject);
								if (editingDomain != null && editingDomain.getID() != null && editingDomain.getID().equals(editingDomainId)) {
									fSourceViewer.setEditable(true);
									fSourceViewer.getTextWidget().setBackground(null);
								}
							}
						}
					}

				}
			};

	// A key listener that runs the action bound to a matching activation code and consumes that
	// key. It also registers actions with the site's key binding service.
	class ActivationCodeTrigger implements VerifyKeyListener {

		/** The installation state */
		private boolean fIsInstalled = false;
		/** The key binding service of the workbench */
		private IKeyBindingService fKeyBindingService;
		/** The activation codes of this code trigger */
		private List fActivationCodes = new ArrayList(2);

		/*
		 * Implements method from VerifyKeyListener
		 */
		@Override
		public void verifyKey(VerifyEvent event) {
			ActionActivationCode code = null;
			int size = fActivationCodes.size();
			for (int i = 0; i < size; i++) {
				code = (ActionActivationCode) fActivationCodes.get(i);
				// The first matching code whose action exists decides the outcome. A disabled
				// read-only-dependent action that would be enabled when writable still consumes
				// the key without running, and an enabled action consumes the key and runs.
				if (code.matches(event)) {
					IAction action = getAction(code.fActionId);
					if (action != null) {
						if (action instanceof IUpdate) {
							((IUpdate) action).update(); // updating action
						}
						if (!action.isEnabled() && action instanceof IReadOnlyDependent) {
							IReadOnlyDependent dependent = (IReadOnlyDependent) action;
							boolean writable = dependent.isEnabled(true);
							if (writable) {
								event.doit = false;
								return;
							}
						} else if (action.isEnabled()) {
							event.doit = false;
							action.run();
							return;
						}
					}
				}
			}
		}

		/**
		 * Installs this code trigger.
		 */
		public void install() {
			if (fIsInstalled)
				return;
			// Prepending puts this listener ahead of the viewer's own key handling, so a matched
			// key is consumed before it is typed.
			if (fSourceViewer instanceof ITextViewerExtension) {
				ITextViewerExtension e = fSourceViewer;
				e.prependVerifyKeyListener(this);
			} else {
				StyledText text = fSourceViewer.getTextWidget();
				text.addVerifyKeyListener(this);
			}
			fKeyBindingService = getSite().getKeyBindingService();
			fIsInstalled = true;
		}

		/**
		 * Uninstalls this code trigger.
		 */
		public void uninstall() {
			if (!fIsInstalled)
				return;
			if (fSourceViewer instanceof ITextViewerExtension) {
				ITextViewerExtension e = fSourceViewer;
				e.removeVerifyKeyListener(this);
			} else if (fSourceViewer != null) {
				StyledText text = fSourceViewer.getTextWidget();
				if (text != null && !text.isDisposed()) {
					text.removeVerifyKeyListener(fActivationCodeTrigger);
				}
			}
			fIsInstalled = false;
			fKeyBindingService = null;
		}

		/**
		 * Registers the given action for registered activation codes.
		 * 
		 * @param action the action to be registered
		 */
		public void registerActionForKeyActivation(IAction action) {
			// Actions are registered only after install and only if they have a command definition
			// ID, because the key binding service binds by that ID.
			if (fIsInstalled && action.getActionDefinitionId() != null) {
				fKeyBindingService.registerAction(action);
			}
		}

		/**
		 * Unregisters this action from registered activation codes.
		 * 
		 * @param action the action to be unregistered
		 */
		public void unregisterActionFromKeyActivation(IAction action) {
			if (fIsInstalled && action.getActionDefinitionId() != null) {
				fKeyBindingService.unregisterAction(action);
			}
		}

		/**
		 * Sets the scope ids of the key binding service.
		 * 
		 * @param keyBindingScopes the scopes
		 */
		public void setScopes(String[] keyBindingScopes) {
			// Null or empty scope arrays are ignored, and the service's scopes stay as they were.
			if (!(keyBindingScopes == null || keyBindingScopes.length <= 0)) {
				fKeyBindingService.setScopes(keyBindingScopes);
			}
		}
	}

	/**
	 * Represents an activation code to be registered with the action activation code trigger.
	 * 
	 */
	static class ActionActivationCode {
		/**
		 * The action id
		 * 
		 */
		public String fActionId;
		/**
		 * The character
		 * 
		 */
		public char fCharacter;
		/**
		 * The key code
		 * 
		 */
		public int fKeyCode = -1;
		/**
		 * The state mask
		 * 
		 */
		public int fStateMask = -1;

		/**
		 * Only the action ID is set. The character defaults to the zero char, and the key code and
		 * state mask start at -1.
		 */
		public ActionActivationCode(String actionId) {
			fActionId = actionId;
		}

		/**
		 * Returns <code>true</code> if the argument has the same character, key code and state mask as this
		 * activation code.
		 * 
		 * @return <code>true</code> if the arguments' is the same has this activation code, <code>false</code>
		 * otherwise
		 */
		public boolean matches(VerifyEvent event) {
			// The character must always match, while a key code or state mask of -1 matches
			// anything. For example, a code with the key code -1 and the state mask SWT.CTRL
			// matches its character with exactly Ctrl held, whatever the key code.
			if (event.character != fCharacter)
				return false;
			if (fKeyCode != -1 && event.keyCode != fKeyCode)
				return false;
			if (fStateMask != -1 && event.stateMask != fStateMask)
				return false;
			return true;
		}
	}

	// Reports the captured editor as the contributing part and exposes the viewer's find/replace
	// target for findAction. Every other adapter request returns null.
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IContributedContentsView.class) {
			return new IContributedContentsView() {
				@Override
				public IWorkbenchPart getContributingPart() {
					return TextView.this.ep == null ? null : TextView.this.ep.get();
				}
			};
		}

		if (IFindReplaceTarget.class.equals(adapter) && fSourceViewer != null)
			return fSourceViewer.getFindReplaceTarget();

		return null;
	}

	// The document listener is attached only while this view is active. Deactivating or closing
	// the view detaches it and joins the pending update tasks.
	@Override
	public void partActivated(IWorkbenchPart part) {
		if (part == this) {
			installDocumentListener();
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
		// not intersting event
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		if (part == this) {
			removeDocumentListener();
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		if (part == this) {
			removeDocumentListener();
		}
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		// not intersting event
	}

}
