/*
 * An editable variant of EMF's extended combo cell editor: the user can type any text, and setting
 * a value missing from the choice list appends it as a new item. The value read back is the
 * combo's text, not a selected object.
 */
package com.zenriza.ui.custom.out;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.ui.celleditor.ExtendedComboBoxCellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

public class CustomExtendedComboBoxCellEditor extends
		ExtendedComboBoxCellEditor {

	public CustomExtendedComboBoxCellEditor(Composite composite, List<?> list,
			ILabelProvider labelProvider) {
		super(composite, list, labelProvider, 0);
		CCombo combo	= (CCombo)getControl();
		combo.setEditable(true);
	}

	public CustomExtendedComboBoxCellEditor(Composite composite, List<?> list,
			ILabelProvider labelProvider, boolean sorted) {
		super(composite, list, labelProvider, sorted, 0);
		CCombo combo	= (CCombo)getControl();
		combo.setEditable(true);
	}
	
    @Override
    public void doSetValue(Object value) {
        CCombo combo	= (CCombo)getControl();

        // Known values go straight to the superclass. An unknown value is appended to a copy of
        // originalList, and originalList itself is left unchanged, so earlier additions are
        // dropped when another new value is set.
        int index	= list.indexOf(value);
        if(index != -1){
        	super.doSetValue(value);
        }else{ // add value to list and doSetValue()
        	List<Object> l	= new ArrayList<Object>(originalList);
        	l.add(value);
        	String[] items	= new String[l.size()];
        	l.toArray(items);
        	combo.setItems(items);
        	// list is replaced so that the superclass finds the new value's index when selecting
        	// it.
        	list	= new ArrayList<Object>(l);
        	index	= list.indexOf(value);
        	super.doSetValue(value); // sets text and selection
        }
    }
    public Object doGetValue() {
		CCombo combo	= (CCombo)getControl();
		return combo.getText();
	}
}
