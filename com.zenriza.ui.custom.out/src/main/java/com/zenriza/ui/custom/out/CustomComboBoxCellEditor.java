/*
 * A combo box cell editor whose value is the combo's free text rather than a selection index, so
 * values outside the item list can be shown and returned.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

public class CustomComboBoxCellEditor extends ComboBoxCellEditor{

	public CustomComboBoxCellEditor() {

	}

	public CustomComboBoxCellEditor(Composite parent, String[] items, int style) {
		super(parent, items, style);

	}

	public CustomComboBoxCellEditor(Composite parent, String[] items) {
		super(parent, items);

	}

	@Override
	protected void doSetValue(Object value) {
        CCombo combo	= (CCombo)getControl();
        combo.setText(value.toString());
        // Items are copied into the combo only while it has none yet.
        if(combo.getItems().length ==0){
        	combo.setItems(getItems());
        }
	}

	@Override
	protected Object doGetValue() {
		CCombo combo	= (CCombo)getControl();
		return combo.getText();
	}

}
