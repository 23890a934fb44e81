/*
 * Builds the SWT widgets for one property row of a tabbed property page from a
 * UIControlDescriptor, and wraps them in a UIControl. Each row gets a label or hyperlink, an edit
 * control and, for most types, a side composite, chosen by the descriptor's type and flags.
 * createControl is the public entry: it dispatches to a private builder, and each builder lays out
 * its widgets on the parent's GridLayout through createGridData and createUIControl. Optional
 * extras are then applied in a fixed order: an EMF drag-and-drop target, a deprecation
 * strike-through with warning icon, a hexadecimal editor button, and a builder supplied by the
 * descriptor. The two static images are loaded once per class and shared by every factory
 * instance.
 */
package com.zenriza.ui.custom.out.common.properties;

import com.zenriza.ui.custom.out.CustomControlDecoration;
import com.zenriza.ui.custom.out.Messages;
import com.zenriza.ui.custom.out.common.TooltipHelper;
import com.zenriza.ui.custom.out.common.properties.UIControlDescriptor.IAddtionalControlBuilder;
import com.zenriza.ui.custom.out.common.properties.UIControlDescriptor.Type;
import com.zenriza.ui.custom.out.common.properties.UIControlDescriptor.ValueProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * Factory for every widget displayed in the property page
 *
 */
public class ControlFactory {

	/**
	 * Used only by the static initializer, to report icon URLs that cannot be parsed.
	 */
	private static Logger logger = LogManager.getLogger(ControlFactory.class);

	/**
	 * Info icon created once at class load; it stays null if its URL fails to parse.
	 */
	public static Image help;
	/**
	 * Icon shown on drag-and-drop decorations; like help it stays null if its URL fails to parse,
	 * and createEMFDndDecoration passes it on without a check.
	 */
	public static Image mdLink;

	static {
		// Each image is loaded in its own try block, so a failure on the first still lets the
		// second load.
		try {
			help = ImageDescriptor.createFromURL(
					new URL("platform:/plugin/org.eclipse.jface/org/eclipse/jface/dialogs/images/message_info.png")) //$NON-NLS-1$
					.createImage();
		} catch (MalformedURLException e) {
			logger.error("Failed to load help icon", e); //$NON-NLS-1$
		}

		try {
			mdLink = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.gmf.process.edit/icons/full/obj16/MetaDataLink.gif")) //$NON-NLS-1$
					.createImage();
		} catch (MalformedURLException e) {
			logger.error("Failed to load link icon", e); //$NON-NLS-1$
		}
	}

	/**
	 * Creates the widgets so they get the property sheet's form look; it is protected so
	 * subclasses building other control kinds can reuse it.
	 */
	protected TabbedPropertySheetWidgetFactory widgetFactory;

	public ControlFactory(TabbedPropertySheetWidgetFactory widgetFactory) {
		this.widgetFactory = widgetFactory;
	}

	/**
	 * Returns the widget factory.
	 *
	 */
	public TabbedPropertySheetWidgetFactory getWidgetFactory() {
		return widgetFactory;
	}


	/**
	 * Side cell placed after the edit control. It has zero margins, is aligned to the end and top
	 * and does not grab space, so it stays as narrow as the buttons later added to it.
	 */
	private Composite createAdditionalComposite(Composite parent) {
		Composite additionalComposite = widgetFactory.createComposite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		additionalComposite.setLayout(gl);

		gl.marginHeight = 0;
		gl.marginWidth = 0;

		GridData gd = new GridData(GridData.END, GridData.BEGINNING, false, false);
		additionalComposite.setLayoutData(gd);
		return additionalComposite;
	}

	/**
	 * Grid data for the label cell (isLabel true) or the edit cell. Example: a non-boolean
	 * unbounded descriptor with control span 2 gets FILL, grab, span 2 and a 70 by 250 size hint;
	 * a boolean one gets FILL without grab, so the check box does not stretch.
	 */
	private GridData createGridData(UIControlDescriptor desc, boolean isLabel) {
		GridData gd = new GridData();
		if (isLabel) {
			gd.horizontalAlignment = SWT.BEGINNING;
			gd.verticalAlignment = SWT.BEGINNING;
			gd.grabExcessHorizontalSpace = false;
			gd.horizontalSpan = desc.getLabelHorizontalSpan();
		} else {
			gd.horizontalAlignment = SWT.FILL;
			if (desc.getType() != Type.BOOLEAN) {
				gd.grabExcessHorizontalSpace = true;
			}
			gd.horizontalSpan = desc.getControlHorizontalSpan();
			if (desc.isUnbounded()) {
				gd.heightHint = 70;
				gd.widthHint = 250;
			}
		}
		return gd;
	}

	/**
	 * Returns the hyperlink itself, not its wrapping composite. The composite gets label grid data
	 * here, and for non-boolean types createUIControl later gives the hyperlink label grid data
	 * inside the two-column composite, whose second column holds the info icon.
	 */
	private Control createHyperlink(Composite parent, UIControlDescriptor desc) {
		Composite main = widgetFactory.createComposite(parent);
		GridLayout gl = new GridLayout(2, false);
		main.setLayout(gl);

		// One pixel between the text and the info icon, plus 17 pixels on the right, keep the icon
		// next to the text.
		gl.horizontalSpacing = 1;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginRight = 17;

		main.setLayoutData(createGridData(desc, true));
		Hyperlink r = widgetFactory.createHyperlink(main, desc.getControlLabel(), SWT.NONE);
		r.setUnderlined(true);
		createInformationControl(main, desc);
		return r;
	}

	/**
	 * Same two-column layout as createHyperlink but with a plain CLabel. The returned label's
	 * parent is the composite, which createCombo relies on when it adjusts spans.
	 */
	private Control createLabel(Composite parent, UIControlDescriptor desc) {
		Composite main = widgetFactory.createComposite(parent);
		GridLayout gl = new GridLayout(2, false);
		main.setLayout(gl);
		gl.horizontalSpacing = 1;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginRight = 17;

		main.setLayoutData(createGridData(desc, true));
		CLabel l = widgetFactory.createCLabel(main, desc.getControlLabel(), SWT.NONE);
		createInformationControl(main, desc);
		return l;
	}

	/**
	 * Create a password text field
	 */
	private UIControl createTextFieldPwd(Composite parent, UIControlDescriptor desc) {
		Control label = null;
		if (desc.isHyperlink()) {
			label = createHyperlink(parent, desc);
		} else {
			label = createLabel(parent, desc);
		}
		// Masked password field. Its side composite is built inline with default GridLayout
		// margins, rather than through createAdditionalComposite.
		Text control = widgetFactory.createText(parent, desc.getControlLabel(),
				SWT.PASSWORD);
		Composite additional = widgetFactory.createComposite(parent, SWT.NONE);
		additional.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.END, GridData.BEGINNING, false, false);
		additional.setLayoutData(gd);
		return createUIControl(UIControl.Mode.TEXT, desc, label, control, null, additional);
	}
	
	/**
	 * Check box row laid out in its own composite, since createUIControl skips layout data for
	 * BOOLEAN. Example: label span 1 and control span 1 give a three-column inner grid and an
	 * outer span of 1 + 2 = 3. With a hyperlink, the hyperlink is placed after the check box;
	 * otherwise the check box carries the text itself, no separate label is returned, and an info
	 * icon follows it.
	 */
	private UIControl createBooleanButton(Composite parent, UIControlDescriptor desc) {
		Button control = null;
		Control label =  null;
		Composite controlComposite = widgetFactory.createComposite(parent);
		GridLayout gl = new GridLayout(desc.getControlHorizontalSpan() + desc.getLabelHorizontalSpan() + 1, false);
		controlComposite.setLayout(gl);
		gl.horizontalSpacing = 1;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		
		controlComposite.setLayoutData(createGridData(desc, false));
		((GridData) controlComposite.getLayoutData()).horizontalSpan += 2;
		((GridData) controlComposite.getLayoutData()).horizontalAlignment  = SWT.BEGINNING;
		
		if (desc.isHyperlink())
		{
			control = widgetFactory.createButton(controlComposite, null, SWT.CHECK);
			label =  createHyperlink(controlComposite, desc);
		}
		else
		{
			control = widgetFactory.createButton(controlComposite, desc.isHyperlink()?"":desc.getControlLabel(), SWT.CHECK); //$NON-NLS-1$
			createInformationControl(controlComposite, desc);
		}
		return createUIControl(UIControl.Mode.BOOLEAN, desc, label, control, null, null);
	}

	/**
	 * Multi-value field shown as a scrolling list whose rows come from the descriptor's value
	 * provider, plus a "..." button in the side composite. The button is handed to the UIControl,
	 * but no listener is attached here.
	 */
	private UIControl createListUnbounded(Composite parent, UIControlDescriptor desc) {
		Control label = null;
		if (desc.isHyperlink()) {
			label = createHyperlink(parent, desc);
		}else {
			label = createLabel(parent, desc);
		}

		List control = widgetFactory.createList(parent, SWT.BORDER | SWT.V_SCROLL);
		ListViewer viewer = new ListViewer(control);
		ViewerProvider viewerProvider = new ViewerProvider(desc.getValueProvider());
		viewer.setContentProvider(viewerProvider);
		viewer.setLabelProvider(viewerProvider);
		UIControl res = createUIControl(UIControl.Mode.UNBOUNDED, desc, label, control, viewer, createAdditionalComposite(parent));
		Button edit = widgetFactory.createButton(res.getAdditionalControlComposite(), "...", SWT.FLAT); //$NON-NLS-1$
		edit.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
				false, false));
		res.addControl(edit, true);

		return res;
	}
	
	/**
	 * Same as createListUnbounded, except that the "..." button is aligned to the top of its cell
	 * instead of the center.
	 */
	private UIControl createListUnboundedReference(Composite parent, UIControlDescriptor desc) {
		Control label = null;
		if (desc.isHyperlink()) {
			label = createHyperlink(parent, desc);
		}
		else {
			label = createLabel(parent, desc);
		}
		
		List control = widgetFactory.createList(parent, SWT.BORDER | SWT.V_SCROLL);
		ListViewer viewer = new ListViewer(control);
		ViewerProvider viewerProvider = new ViewerProvider(desc.getValueProvider());
		viewer.setContentProvider(viewerProvider);
		viewer.setLabelProvider(viewerProvider);
		UIControl res = createUIControl(UIControl.Mode.UNBOUNDED, desc, label, control, viewer, createAdditionalComposite(parent));
		Button edit = widgetFactory.createButton(res.getAdditionalControlComposite(), "...", SWT.FLAT); //$NON-NLS-1$
		edit.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,
				false, false));
		res.addControl(edit, true);
		
		return res;
	}
	
	/**
	 * Builds one label and combo pair per linked descriptor, in the descriptor's order, chains
	 * each pair to its predecessor and registers it back on its descriptor through setControl.
	 * Each label composite spans one column more than a normal label, and createCombo gives that
	 * column back on the last one. Returns an empty list when the descriptor has no linked
	 * descriptors.
	 */
	private LinkedList<UILinkedControl> createLinkedControls(Composite parent, int style, UIControlDescriptor desc) 
	{
		LinkedList<UILinkedControl> controls = new LinkedList<UILinkedControl>();
		UIControlDescriptor.LinkedControlDescriptor d;
		for (Iterator<UIControlDescriptor.LinkedControlDescriptor> it = desc.getLinkedDescriptors().iterator();
		it.hasNext();) 
		{
			d = it.next();
			Composite composite = widgetFactory.createComposite(parent);
			GridLayout gl = new GridLayout(2, false);
			composite.setLayout(gl);
			gl.horizontalSpacing = 1;
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			composite.setLayoutData(createGridData(desc, true));
			((GridData) composite.getLayoutData()).horizontalSpan++;
			CLabel l = widgetFactory.createCLabel(composite, d.getControlLabel(), SWT.NONE);

			createInformationControl(composite, desc);
			CCombo c = widgetFactory.createCCombo(parent, style);
			c.setLayoutData(createGridData(desc, false));
			ComboViewer viewer = createComboViewer(d.getValueProvider(), c);
			UILinkedControl linkedControl = new UILinkedControl(d, l, c, viewer);
			// peekLast() returns the last element added, so the first linked control gets a null
			// parent and every later one gets its predecessor as its parent.
			UILinkedControl prev = controls.peekLast();
			linkedControl.setParent(prev);

			d.setControl(linkedControl);
			controls.add(linkedControl);
		}
		
		return controls;
	}

	/**
	 * Single-value choice field. LIST is read-only unless editable, REFERENCE is always read-only,
	 * and any other type gets style 0. Without linked descriptors, one labelled combo is built;
	 * with them, the last linked pair becomes the main control and all pairs are registered on it.
	 */
	private UIControl createCombo(Composite parent, UIControlDescriptor desc) 
	{		
		UIControl main;
		UILinkedControl linkedControl;
		int style = 0;
		if(desc.getType() == Type.LIST) 
		{
			if (!desc.isEditable()) {
				style = SWT.READ_ONLY;
			}
		}
		else if (desc.getType() == Type.REFERENCE)
		{
			style = SWT.READ_ONLY;
		}

		LinkedList<UILinkedControl> controls = createLinkedControls(parent,style,desc);
		
		// Create top main control if no linked controls are defined
		if(controls.isEmpty()) {
			Control l = null;
			if (desc.isHyperlink()) {
				l = createHyperlink(parent, desc);
			} else {
				l = createLabel(parent, desc);
			}
			l.setLayoutData(createGridData(desc, true));
			CCombo c = widgetFactory.createCCombo(parent, style);
			c.setLayoutData(createGridData(desc, false));
			ComboViewer viewer = createComboViewer(desc.getValueProvider(), c);
			main = createUIControl(UIControl.Mode.LIST, desc, l, c, viewer, createAdditionalComposite(parent));
		}
		else 
		{
			// Select last control to create top main control
			linkedControl = controls.get(controls.size() - 1);
			((GridData) linkedControl.getLabel().getParent().getLayoutData()).horizontalSpan--;
			
			// The last pair's label composite has just returned its extra column, and its label,
			// combo and viewer become those of the main UIControl.
			main = createUIControl(UIControl.Mode.LIST, desc, linkedControl.getLabel(), linkedControl.getCombo(), linkedControl.getViewer(), createAdditionalComposite(parent));
			
			// Add linked controls to main descriptor
			for (Iterator<UILinkedControl> it = controls.iterator(); it.hasNext();)
			{
				UILinkedControl c = it.next();
				main.addUILinkedControl(c.getDescriptor(), c);
			}
		}

		// Copied into a variable assigned once, because the anonymous listener below can only
		// capture effectively final locals, and main is assigned in two branches.
		UIControl res = main;

		// Add selection listener to link between combo
		for (Iterator<UIControlDescriptor.LinkedControlDescriptor> it = desc.getLinkedDescriptors().iterator();
		it.hasNext();) 
		{
			// Cascade: selecting an element in the combo of d makes it the input of the child's
			// combo, whose viewer then asks its value provider for that element's potential
			// values. A descriptor without a child only changes its own selection.
			UIControlDescriptor.LinkedControlDescriptor d = it.next();

			((CCombo) main.getLinkedControl(d).getViewer().getControl()).addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection ss = (IStructuredSelection) res.getLinkedControl(d).getViewer().getSelection();

					if (d.getChild() != null) {
						res.getLinkedControl(d.getChild()).getViewer().setInput(ss.getFirstElement());
					}
				}
			});
		}
		return main;
	}

	/**
	 * Create combo viewers allowing to select an element from a given element
	 * model element. The available elements to be displayed are given by a
	 * structured content adapter, the way they are displayed by a label
	 * provider.
	 */
	private ComboViewer createComboViewer(ValueProvider provider, CCombo c) {
		// The ViewerComparator sorts the entries by their label text.
		ComboViewer v = new ComboViewer(c);
		ViewerProvider viewerProvider = new ViewerProvider(provider);
		v.setContentProvider(viewerProvider);
		v.setLabelProvider(viewerProvider);
		v.setComparator(new ViewerComparator());
		return v;
	}

	/**
	 * For every type but BOOLEAN, this replaces the layout data of the label and control with
	 * fresh grid data. Callers must therefore adjust a control's GridData only after it returns,
	 * as createString does.
	 */
	protected UIControl createUIControl(UIControl.Mode mode, UIControlDescriptor desc, Control label, Control control, StructuredViewer viewer,
			Composite additionalCompositeControl) {
		// Boolean case is managed by method createBooleanButton
		if (desc.getType() != Type.BOOLEAN)
		{
			if (label != null) 
			{
				label.setLayoutData(createGridData(desc, true));
			}
			if (control != null) 
			{
				control.setLayoutData(createGridData(desc, false));
			}
		}
		return new UIControl(mode, desc, label, control, viewer, additionalCompositeControl);
	}

	/**
	 * Creates the needed controls and associated widgets about a given property
	 * that is defined by a base model element and a property which type is
	 * given. It creates a label describing the purpose of the control and a set
	 * of controls depending on the type of the property.
	 */
	public UIControl createControl(Composite parent, UIControlDescriptor desc) {

		// Dispatch by type: STRING and FILE become a list when unbounded, otherwise a text field.
		// REFERENCE and LIST become a list when unbounded, otherwise a combo. INTEGER uses the
		// text field and PASSWORD the masked field. Any other type throws IllegalArgumentException
		// before any decoration is added.
		UIControl uiControl = null;
		
		switch (desc.getType()) {
		case BOOLEAN:
			uiControl = createBooleanButton(parent, desc);
			break;
		case STRING:
		case FILE:
			if (desc.isUnbounded()) {
				uiControl = createListUnbounded(parent, desc);
			}
			else
			{
				uiControl = createString(parent, desc);
			}
			break;
		case PASSWORD:
			uiControl = createTextFieldPwd(parent, desc);
			break;
		case REFERENCE:
			if (desc.isUnbounded()) {
				uiControl = createListUnboundedReference(parent, desc);
			}
			else
			{
				uiControl = createCombo(parent, desc);
			}
			break;
		case LIST:
			if (desc.isUnbounded()) {
				uiControl = createListUnbounded(parent, desc);
			}
			else
			{
				uiControl = createCombo(parent, desc);
			}
			break;
		case INTEGER:
			uiControl = createString(parent, desc);
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		// The drag-and-drop hint must be non-blank, while the deprecation hint below only needs to
		// be non-null, so even an empty deprecation message strikes the label through.
		String hint = desc.getHint("com.zenriza.ui.custom.out.common.properties.hint.dnd.emfMetaInf"); //$NON-NLS-1$
		if ((hint != null) && (!hint.trim().isEmpty())) {
			createEMFDndDecoration(hint, desc, uiControl);
		}

		hint = desc.getHint("com.zenriza.ui.custom.out.common.properties.hint.deprecated.message"); //$NON-NLS-1$
		if (hint != null) {
			createDeprecatedDecoration(hint, desc, uiControl);
		}

		// The hexadecimal button and then the descriptor's own builder run last, so they act on a
		// control that already carries its decorations.
		if (desc.hasHexadecimalControl()) {
			createHexadecimalEditorControl(desc, uiControl);
		}

		IAddtionalControlBuilder b = desc.getAdditionalControlBuilder();
		if (b != null) {
			b.createControl(desc, uiControl);
		}

		return uiControl;
	}

	/**
	 * A deprecated row gets a struck-through label and a warning icon whose hover text is the
	 * hint. The icon sits left of the label, except for BOOLEAN, where it goes right of the
	 * hyperlink or, without a hyperlink, right of the check box.
	 */
	private void createDeprecatedDecoration(String decorationMessage, UIControlDescriptor desc, UIControl uiControl) {
		int decorationPosition = SWT.LEFT;
		Control decoratedControl = uiControl.getLabelControl();

		// Special case for boolean type, the warning icon is on the right
		// after the button
		if (desc.getType() == Type.BOOLEAN)
		{
			// Special case for boolean type, the warning icon is on the right
			// after the label
			if (desc.isHyperlink())
			{
				decorationPosition = SWT.RIGHT;
				decoratedControl = uiControl.getLabelControl();
			}
			else
			{
				decorationPosition = SWT.RIGHT;
				decoratedControl = uiControl.getMainControl();
			}
		}

		uiControl.getLabelControl().addPaintListener(new DeprecatedPaintListener());

		CustomControlDecoration decoration = new CustomControlDecoration(decoratedControl, decorationPosition);

		decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage());
		decoration.setDescriptionText(decorationMessage);
	}

	/**
	 * Parsed drag-and-drop hint: hint holds the display text of the accepted class names, and
	 * eClasses holds the names that resolved to classes in the package.
	 */
	record DndHintInfo (String hint, Collection<EClass> eClasses) {
		
	}
	
	/**
	 * The hint is a package namespace URI followed by class names, separated by semicolons.
	 * Example: "uri;Task;Gate" gives the text "Task, \nGate" and the EClasses Task and Gate, if
	 * the package registered under "uri" defines them. Returns null when there is no semicolon,
	 * when only empty parts follow it (String.split drops trailing empties), or when no package is
	 * registered for the trimmed URI. Names that resolve to nothing or to a non-class classifier
	 * are dropped without notice.
	 */
	static DndHintInfo parseHint(String hint) {
		String[] parts = hint.split(";");
		if (parts.length <= 1) {
			return null;
		}
		EPackage emfPackage = EPackage.Registry.INSTANCE.getEPackage(parts[0].trim());
		if (emfPackage == null) {
			return null;
		}
		
		// The text lists every name after the URI, including names that do not resolve.
		String droppedStr = java.util.Arrays.stream(parts, 1, parts.length).collect(java.util.stream.Collectors.joining(", \n"));

		Collection<EClass> eClasses = java.util.Arrays.stream(parts, 1, parts.length)
				.map(emfPackage::getEClassifier)
				.filter(EClass.class::isInstance)
				.map(EClass.class::cast)
				.toList();

		return new DndHintInfo(droppedStr, eClasses);
	}

	/**
	 * Adds a link icon to the right of the label, whose hover text names the accepted classes. It
	 * also makes the main control a drop target for local selections, handled by
	 * UIControlDropTargetListener. Nothing is added when the hint is blank or malformed, or
	 * resolves no class.
	 */
	private void createEMFDndDecoration(String hint, UIControlDescriptor desc, UIControl uiControl) {

		if ((hint == null) || (hint.trim().isEmpty())) {
			return;
		}

		DndHintInfo info = parseHint(hint);
		if (info == null || info.eClasses().isEmpty()) {
			return;
		}

		Composite p = uiControl.getLabelControl().getParent();
		// The label's own parent is passed as the composite in which the decoration is drawn.
		ControlDecoration decoration = new ControlDecoration(uiControl.getLabelControl(), SWT.RIGHT, p);

		decoration.setImage(mdLink);
		decoration.setDescriptionText(NLS.bind(Messages.ControlFactory_5, info.hint()));
		decoration.setMarginWidth(16);

		int operations = DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY;
		DropTarget target = new DropTarget(uiControl.getMainControl(), operations);
		target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		target.addDropListener(new UIControlDropTargetListener(uiControl, desc));
	}

	/**
	 * Text field for STRING, FILE and INTEGER. Multiline fields wrap and scroll vertically, the
	 * others are single line. Both kinds get a width hint of 175; multiline ones also fill and
	 * grab vertical space, with a height hint of 100 and a minimum of 60.
	 */
	private UIControl createString(Composite parent, UIControlDescriptor desc) {
		Control label = null;
		if (desc.isHyperlink()) {
			label = createHyperlink(parent, desc);
		} else {
			label = createLabel(parent, desc);
		}
		
		int style = SWT.BORDER;
		if (desc.isControlMultiline()) {
			style = style | SWT.WRAP | SWT.V_SCROLL;
		}
		else
		{
			style |= SWT.SINGLE;
		}
		// StyledText is created directly rather than through the widget factory, so adapt is
		// called to give it the form colors.
		StyledText ctrl = new StyledText(parent, style);
		widgetFactory.adapt(ctrl);
		
		// Vetoing every traverse event, not only Tab, leaves all such keys to the StyledText
		// itself.
		if (desc.isControlMultiline()) {
			// Prevents tab from moving to next field
			ctrl.addTraverseListener(e -> e.doit = false);
		}
		
		ctrl.setLayoutData(createGridData(desc, false));
		// The sizes are adjusted after createUIControl because it replaces the control's layout
		// data. Changing the GridData set just above would have no effect.
		UIControl res = createUIControl(UIControl.Mode.TEXT, desc, label, ctrl, null, createAdditionalComposite(parent));
		if (desc.isControlMultiline()) 
		{
			GridData gridData = (GridData) ctrl.getLayoutData();
			gridData.verticalAlignment = SWT.FILL;
			gridData.grabExcessVerticalSpace=true;
			gridData.minimumHeight= 60;
			gridData.heightHint=100;
			gridData.widthHint = 175;
		}
		else
		{
			// Set default size
			GridData gridData = (GridData) ctrl.getLayoutData();
			gridData.verticalAlignment = SWT.FILL;
			gridData.grabExcessVerticalSpace = false;
			gridData.widthHint = 175;
		}
		
		return res;
	}

	/**
	 * Adds a "..." button to the side composite that opens HexadecimalPopup on the current value.
	 * The cast means the value provider must return a String or null. The popup's hexadecimal
	 * value is written through the property setter only when the user presses OK.
	 */
	private void createHexadecimalEditorControl(UIControlDescriptor desc, UIControl ctr) {
		Composite parent = ctr.getAdditionalControlComposite();
		Button b = widgetFactory.createButton(parent, "...", SWT.PUSH); //$NON-NLS-1$
		b.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HexadecimalPopup popup = new HexadecimalPopup(b.getShell(), (String) desc.getValueProvider().getValueFromObject());
				if (popup.open() == Dialog.OK) {
					desc.getPropertySetter().changeValue(popup.getHexadecimalValue());
				}
			}
		});
		ctr.addControl(b, true);
	}

	/**
	 * Creates an info icon for every label, so the two-column label composite has its second cell.
	 * The icon is hidden and gets no tooltip when the descriptor's tooltip text is null or blank.
	 * Because no exclusion is set, a hidden icon still takes its cell space.
	 */
	protected Control createInformationControl(Composite parent, UIControlDescriptor desc) {
		CLabel d = new CLabel(parent, SWT.NONE);
		d.setImage(
				FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());

		d.setVisible(desc.getControlTooltype() != null && !desc.getControlTooltype().trim().isEmpty());

		widgetFactory.adapt(d, false, false);
		if (desc.getControlTooltype() != null && !desc.getControlTooltype().trim().isEmpty()) {
			new TooltipHelper(desc.getControlTooltype(), d);
		}
		return d;
	}

	/**
	 * Serves as both the content and the label provider of a viewer, so the entries and their
	 * texts come from the same value provider.
	 */
	private class ViewerProvider extends LabelProvider implements IStructuredContentProvider {

		UIControlDescriptor.ValueProvider valueProvider;

		public ViewerProvider(ValueProvider valueProvider) {
			this.valueProvider = valueProvider;
		}

		/**
		 * An array or collection given as input is shown as it is. Any other input, null included,
		 * is passed to the value provider for its potential values, and a null answer is returned
		 * as null.
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Object[]) {
				return (Object[]) inputElement;
			} else if (inputElement instanceof Collection<?>) {
				Collection<?> coll = (Collection<?>) inputElement;
				return coll.toArray(new Object[coll.size()]);
			}
			java.util.List<Object> l = valueProvider.getPotentialValues(inputElement);
			if (l != null) {
				return l.toArray(new Object[l.size()]);
			} else {
				return null;
			}
		}

		/**
		 * Disposes the value provider
		 */
		@Override
		public void dispose() {
			// Disposes the value provider passed to the constructor.
			valueProvider.dispose();
		}

		/**
		 * Override to do nothing
		 */
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Nothing to do;
		}

		/**
		 * Entry texts come from the value provider, not from toString.
		 */
		@Override
		public String getText(Object element) {
			return valueProvider.getLabel(element);
		}
	}
	
	/**
	 * Draws a black horizontal line through a control to mark a deprecated property, then restores
	 * the previous foreground color.
	 */
	public static class DeprecatedPaintListener implements PaintListener {

		public void paintControl(PaintEvent e) {
			Control c = (Control) e.widget;
			Rectangle r = getBounds(c);
			Color oldColor = e.gc.getForeground();
			e.gc.setForeground(c.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			// Draw a line across the middle of the control
			int center = r.y + (r.height / 2) + 2;
			// The line sits two pixels below the vertical center: for bounds with y 0 and height
			// 20, it is drawn at y 12 across the full width.
			e.gc.drawLine(r.x, center, r.x + r.width, center);
			e.gc.setForeground(oldColor);
		}

		/**
		 * Chooses the area to strike. Scrollable controls, such as CLabel and Hyperlink (both
		 * Canvas subclasses), use their client area. A Button uses only its text extent, offset 20
		 * pixels right and 1 pixel up from its bounds. Any other control uses its plain bounds.
		 */
		private Rectangle getBounds(Control c) {
			if (c instanceof Scrollable) {
				return ((Scrollable) c).getClientArea();
			}
			if (c instanceof Button) {
				// A temporary GC on the display measures the text and is disposed at once, because
				// a GC holds a native resource.
				GC gc = new GC(c.getDisplay());
				Point pt = gc.stringExtent(((Button) c).getText());
				gc.dispose();
				Rectangle r = ((Button) c).getBounds();
				return new Rectangle(r.x + 20, r.y - 1, pt.x, pt.y);
			}
			return c.getBounds();
		}
	}
}
