package com.zenriza.ui.custom.out.common.properties;

import com.zenriza.ui.custom.out.Messages;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * An abstract custom control for editing key-value pairs of a multiple value
 * property.
 */
public abstract class AbstractKeyValueControl extends AbstractUnboundedControl {

	/**
	 * A provider giving a list of key values to populate the combo
	 */
	public interface IKeyValueProvider {
		/**
		 * Gives the list of key values for the combo box
		 */
		public List<String> getKeyValues();
	}

	/** The key widget, a text field or a combo box */
	private Control key;
	/** The value text field */
	private Text value;

	/** Can provide key values for combo boxes */
	private IKeyValueProvider keyValueProvider;

	/**
	 * Create a key-value control with the specified provider for the key combo
	 * box.
	 *
	 * If no provider is given, a simple text control will be displayed
	 * instead.
	 */
	public AbstractKeyValueControl(ILabelProvider labelProvider, IKeyValueProvider provider) {
		// The localized label shown above the key/value fields goes to the base class, which
		// places it in the header row.
		super(labelProvider, Messages.AbstractKeyValueControl_0);
		this.keyValueProvider = provider;
	}

	/**
	 * Sets the text of the key widget.
	 */
	private void setKeyValue(String value) {
		// The cast must match the widget built in createValueComposite. A null provider means a
		// Text, otherwise a Combo.
		if (keyValueProvider == null) {
			((Text) key).setText(value);
		} else {
			((Combo) key).setText(value);
		}
	}

	/**
	 * Returns the key text from the key widget
	 */
	private String getKeyText() {
		if (keyValueProvider == null) {
			return ((Text) key).getText();
		}
		return ((Combo) key).getText();
	}

	@Override
	protected void clearValueComposite() {
		// Clearing the key leaves it blank, so the Modify events sent below make
		// KeyControlListener disable the add button.
		setKeyValue(""); //$NON-NLS-1$
		value.setText(""); //$NON-NLS-1$

		// Modify events are sent by hand for both fields so that every Modify listener
		// re-evaluates after the programmatic reset.
		Event ev = new Event();
		ev.widget = this.key;
		ev.type = SWT.Modify;
		this.key.notifyListeners(SWT.Modify, ev);
		ev = new Event();
		ev.widget = this.value;
		ev.type = SWT.Modify;
		this.value.notifyListeners(SWT.Modify, ev);
	}

	/**
	 * Enables the add button only when the key is not blank
	 */
	class KeyControlListener implements ModifyListener, SelectionListener {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Trimming means a whitespace-only key counts as blank and keeps the add button
			// disabled.
			if (getKeyText().trim().isEmpty()) {
				getAddButton().setEnabled(false);
			} else {
				getAddButton().setEnabled(true);
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void modifyText(ModifyEvent e) {
			// Same rule as widgetSelected. Typing in the field and picking a combo item must give
			// the same add-button state.
			if (getKeyText().trim().isEmpty()) {
				getAddButton().setEnabled(false);
			} else {
				getAddButton().setEnabled(true);
			}
		}
	}

	@Override
	protected Composite createValueComposite(Composite parent) {
		final Composite c = getWidgetFactory().createComposite(parent);
		c.setLayout(new GridLayout(2, false));
		Label l = getWidgetFactory().createLabel(c, Messages.AbstractKeyValueControl_3);
		l.setLayoutData(new GridData());
		KeyControlListener listener = new KeyControlListener();

		if (keyValueProvider == null) {
			key = getWidgetFactory().createText(c, ""); //$NON-NLS-1$
			key.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			((Text) key).addModifyListener(listener);
		} else {
			key = new Combo(c, SWT.NONE);
			// Adapting the combo gives it the tabbed property sheet look that factory-made widgets
			// already have.
			getWidgetFactory().adapt((Combo) key, false, false);
			key.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			((Combo) key).setItems(
					keyValueProvider.getKeyValues().toArray(new String[keyValueProvider.getKeyValues().size()]));
			((Combo) key).addModifyListener(listener);
			((Combo) key).addSelectionListener(listener);
		}

		l = getWidgetFactory().createLabel(c, Messages.AbstractKeyValueControl_5);
		l.setLayoutData(new GridData());
		value = getWidgetFactory().createText(c, ""); //$NON-NLS-1$
		value.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		return c;
	}

	@Override
	protected Object getEditedValueFromValueComposite() {
		// The edited value is always a two-element array {key, value}. Either part may be empty,
		// and handleAddItem must accept this shape.
		return new String[] { getKeyText(), value.getText() };
	}

	@Override
	protected void configureValuesViewer() {
		final TableViewer viewer = getValuesViewer();

		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);

		TableViewerColumn col = new TableViewerColumn(viewer, SWT.LEFT);
		col.getColumn().setText(Messages.AbstractKeyValueControl_7);
		// This is only a starting width. setInput resizes every column to the table width.
		col.getColumn().setWidth(100);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return getKeyLabel(element);
			}
		});

		col = new TableViewerColumn(viewer, SWT.LEFT);
		col.getColumn().setText(Messages.AbstractKeyValueControl_8);
		col.getColumn().setWidth(100);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return getValueLabel(element);
			}
		});

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (!event.getSelection().isEmpty()) {
					// With a multi-row selection, only the first selected entry is loaded into the
					// fields.
					fillValueComposite(((IStructuredSelection) event.getSelection()).getFirstElement());
				} else {
					clearValueComposite();
				}
			}
		});
	}

	/**
	 * Provides the textual representation of a key in the results
	 */
	protected abstract String getKeyLabel(Object element);

	/**
	 * Provides the textual representation of a value in the results
	 */
	protected abstract String getValueLabel(Object element);

	@Override
	protected void fillValueComposite(Object valueObject) {
		@SuppressWarnings("unchecked")
		final Map.Entry<String, String> e = (Map.Entry<String, String>) valueObject;
		setKeyValue(e.getKey());

		// A null entry value is shown as an empty field, because SWT Text rejects a null string.
		if (e.getValue() == null) {
			value.setText(""); //$NON-NLS-1$
		} else {
			value.setText(e.getValue());
		}

		Event ev = new Event();
		ev.widget = this.key;
		ev.type = SWT.Modify;
		this.key.notifyListeners(SWT.Modify, ev);
		ev = new Event();
		ev.widget = this.value;
		ev.type = SWT.Modify;
		this.value.notifyListeners(SWT.Modify, ev);
	}

}
