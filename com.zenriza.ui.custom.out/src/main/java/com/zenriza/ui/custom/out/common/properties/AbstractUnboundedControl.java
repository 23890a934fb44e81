package com.zenriza.ui.custom.out.common.properties;

import com.zenriza.ui.custom.out.Messages;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * General class for unbounded property custom controls.
 */
public abstract class AbstractUnboundedControl {

	/** The active widget factory */
	private TabbedPropertySheetWidgetFactory widgetFactory;

	/** The viewer for the values */
	private TableViewer viewer;

	/** Up action icon */
	public static Image upIcon = AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.gef", //$NON-NLS-1$
			"org/eclipse/gef/internal/icons/prev_nav.gif").createImage(); //$NON-NLS-1$
	/** Down action icon */
	public static Image downIcon = AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.gef", //$NON-NLS-1$
			"org/eclipse/gef/internal/icons/next_nav.gif").createImage(); //$NON-NLS-1$
	/** Delete action icon */
	public static Image delIcon = AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui", //$NON-NLS-1$
			"/icons/full/obj16/delete_obj.png").createImage(); //$NON-NLS-1$
	/** Add action icon */
	public static Image addIcon = AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui", //$NON-NLS-1$
			"/icons/full/obj16/add_obj.png").createImage(); //$NON-NLS-1$
	/** Refresh action icon */
	public static Image refreshIcon = AbstractUIPlugin.imageDescriptorFromPlugin("com.zenriza.ui.build", //$NON-NLS-1$
			"/icons/view-refresh.png").createImage(); //$NON-NLS-1$

	/** The label provider of this control */
	private ILabelProvider labelProvider;
	/** The label to display before the custom table */
	private String labelValueComposite;

	/**
	 * Default constructor for abstract control
	 */
	public AbstractUnboundedControl(ILabelProvider labelProvider, String labelValueComposite) {
		this.labelProvider = labelProvider;
		this.labelValueComposite = labelValueComposite;
	}

	/**
	 * @return the internal label provider
	 */
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	/**
	 * Dispose the control's base resources
	 */
	public void dispose() {
		// createControl must have run first, or widgetFactory is null here. After this call, a
		// later createControl builds a new factory.
		widgetFactory.dispose();
		widgetFactory = null;
	}

	/**
	 * Create and return the value composite
	 */
	protected abstract Composite createValueComposite(Composite parent);

	/**
	 * Clears the value composite
	 */
	protected abstract void clearValueComposite();

	/**
	 * Get the current edited value from the values of the value composite
	 */
	protected abstract Object getEditedValueFromValueComposite();

	/**
	 * Fill the values of the value composite from a existing object
	 */
	protected abstract void fillValueComposite(Object valueObject);

	/**
	 * Return the widget factory used by this control
	 */
	protected TabbedPropertySheetWidgetFactory getWidgetFactory() {
		return widgetFactory;
	}

	/** Add button */
	private Button add;

	/**
	 * @return the internal add button for enabling/disabling it
	 */
	protected Button getAddButton() {
		return add;
	}

	/**
	 * Create the control
	 */
	public Control createControl(Composite parent) {
		// The factory is created lazily so that a control can be rebuilt after dispose.
		if (widgetFactory == null)
			widgetFactory = new TabbedPropertySheetWidgetFactory();

		final Composite main = widgetFactory.createComposite(parent);
		// This is a three-column grid. The first row is a label spanning two columns plus one
		// label. The second row is the value composite, the button column and the table.
		main.setLayout(new GridLayout(3, false));
		Label l = getWidgetFactory().createLabel(main, labelValueComposite);
		l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		l = getWidgetFactory().createLabel(main, Messages.AbstractUnboundedControl_8);
		l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		// The factory is set at this point, so subclasses may call getWidgetFactory while building
		// their composite.
		Composite c = createValueComposite(main);

		// The minimum width of 150 keeps the edit fields usable when the section is narrow.
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData) c.getLayoutData()).minimumWidth = 150;
		Composite buttons = widgetFactory.createComposite(main);
		buttons.setLayoutData(new GridData(GridData.CENTER, SWT.FILL, false, true));
		buttons.setLayout(new GridLayout());

		final Button add = widgetFactory.createButton(buttons, "", SWT.PUSH); //$NON-NLS-1$
		// This is assigned only after createValueComposite. Subclass listeners that call
		// getAddButton must therefore not fire while the value composite is being built.
		this.add = add;
		add.setToolTipText(Messages.AbstractUnboundedControl_10);
		// The add button starts disabled. Only a subclass re-enables it, through getAddButton.
		add.setEnabled(false);
		add.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		add.setImage(AbstractUnboundedControl.addIcon);

		final Button remove = widgetFactory.createButton(buttons, "", SWT.PUSH); //$NON-NLS-1$
		remove.setToolTipText(Messages.AbstractUnboundedControl_12);
		remove.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		remove.setEnabled(false);
		remove.setImage(AbstractUnboundedControl.delIcon);

		final Button up = widgetFactory.createButton(buttons, "", SWT.PUSH); //$NON-NLS-1$
		up.setToolTipText(Messages.AbstractUnboundedControl_14);
		up.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		up.setEnabled(false);
		up.setImage(AbstractUnboundedControl.upIcon);

		final Button down = widgetFactory.createButton(buttons, "", SWT.PUSH); //$NON-NLS-1$
		down.setToolTipText(Messages.AbstractUnboundedControl_16);
		down.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		down.setEnabled(false);
		down.setImage(AbstractUnboundedControl.downIcon);

		Composite right = getWidgetFactory().createComposite(main);
		right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		right.setLayout(new GridLayout());

		// The viewer must exist before configureValuesViewer, which reaches it through
		// getValuesViewer.
		viewer = new TableViewer(widgetFactory.createTable(right,
				SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL));
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new ArrayContentProvider());

		// Subclass columns and listeners are set up before the base listeners below are
		// registered.
		configureValuesViewer();

		add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Order matters here. The edited value must be read before clearValueComposite
				// wipes the fields, and the refresh shows the added item.
				final Object value = getEditedValueFromValueComposite();
				handleAddItem(value);
				clearValueComposite();
				viewer.refresh();
			}
		});
		remove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every selected row is removed, not just the first.
				final List<?> l = ((IStructuredSelection) viewer.getSelection()).toList();
				handleRemoveItem(l);
				viewer.refresh();
			}
		});
		up.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected element moves, even when several rows are selected.
				final Object o = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
				handleUpItem(o);
				viewer.refresh();
				// Selection goes to empty and then back to the moved element, so selection-changed
				// listeners fire and recompute the up/down state for its new index.
				viewer.setSelection(StructuredSelection.EMPTY);
				viewer.setSelection(new StructuredSelection(o));
			}
		});
		down.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Object o = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
				handleDownItem(o);
				viewer.refresh();
				viewer.setSelection(StructuredSelection.EMPTY);
				viewer.setSelection(new StructuredSelection(o));
			}
		});

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// All three buttons are enabled for any non-empty selection, and then narrowed
				// below.
				remove.setEnabled(!event.getSelection().isEmpty());
				up.setEnabled(!event.getSelection().isEmpty());
				down.setEnabled(!event.getSelection().isEmpty());

				if (up.isEnabled() || down.isEnabled()) {
					// If any selected index is the first row, up is disabled. If any is the last
					// row, down is disabled. For example, with three rows, selecting index 2
					// disables down.
					for (int i : viewer.getTable().getSelectionIndices()) {
						if (i == 0)
							up.setEnabled(false);
						if (i == viewer.getTable().getItemCount() - 1)
							down.setEnabled(false);
					}
				}
			}
		});

		viewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A double-click removes the selected rows, the same as the remove button.
				final List<?> l = ((IStructuredSelection) viewer.getSelection()).toList();
				handleRemoveItem(l);
				viewer.refresh();
			}
		});

		return main;
	}

	/**
	 * Configure the columns of the table viewer displaying the values
	 */
	protected abstract void configureValuesViewer();

	/**
	 * According to the selected value, moves it down
	 */
	protected abstract void handleDownItem(Object value);

	/**
	 * According to the selected value, moves it up
	 */
	protected abstract void handleUpItem(Object value);

	/**
	 * According to the selected list of values, remove them
	 */
	protected abstract void handleRemoveItem(List l);

	/**
	 * According to the value selected, handles it as added
	 */
	protected abstract void handleAddItem(Object value);

	/**
	 * Sets the input object for the control
	 */
	public void setInput(Object data) {
		// createControl must have run, so that viewer exists. Columns are resized after the new
		// input is set.
		viewer.setInput(initializeInput(data));
		resizeColumns();
	}

	/**
	 * Resize the columns for the control width
	 */
	private void resizeColumns() {
		// Before layout the table may have no real width. The guard keeps columns at their
		// configured width in that case.
		final int width = viewer.getTable().getBounds().width;
		if (width > 1) {
			for (TableColumn c : viewer.getTable().getColumns()) {
				// Each column gets half the table width minus the column count. For example, a
				// width of 400 with 2 columns gives 198 per column.
				c.setWidth((width / 2) - viewer.getTable().getColumnCount());
			}
		}

	}

	/**
	 * @return the internal viewer of table
	 */
	protected TableViewer getValuesViewer() {
		return viewer;
	}

	/**
	 * The provider should create collections based on the current object data
	 * 
	 * @param data
	 *            object to process to get the content of the viewer
	 */
	public abstract Object initializeInput(Object data);

	/**
	 * @return if needed, the modified list of values
	 */
	public abstract EList getResult();
}
