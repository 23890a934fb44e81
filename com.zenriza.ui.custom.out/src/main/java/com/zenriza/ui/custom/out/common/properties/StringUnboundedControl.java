/*
 * Lets the user type strings into one text field and add them to an ordered list without
 * duplicates. The list can be reordered and items removed, and getResult returns it as an EList.
 * The add button follows the field's content through a modify listener. clearValueComposite and
 * fillValueComposite fire that listener explicitly after changing the text.
 */
package com.zenriza.ui.custom.out.common.properties;

import com.zenriza.ui.custom.out.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

public class StringUnboundedControl
extends AbstractUnboundedControl {

	private Text value;
	private List<String> entries = new ArrayList<>();
	private boolean isMultiLine;
	
	public StringUnboundedControl(ILabelProvider labelprovider, boolean isMultiLine) {
		
		super(labelprovider, Messages.StringUnboundedControl_0);
		this.isMultiLine = isMultiLine;
		
	}

	public StringUnboundedControl(ILabelProvider labelprovider) {
		this(labelprovider, false);
	}

	@Override
	protected void clearValueComposite() {

		value.setText("");
		Event ev = new Event();
		ev.widget = value;
		ev.type = SWT.Modify;
		// The Modify event is fired by hand so the add-button state is recomputed for the cleared
		// text.
		value.notifyListeners(SWT.Modify, ev);
		
	}
	
	@Override
	protected Composite createValueComposite(Composite parent) {

		Composite main = getWidgetFactory().createComposite(parent);
		main.setLayout(new GridLayout());
		
		value = getWidgetFactory().createText(main, "");
		value.setLayoutData(new GridData(
				SWT.FILL, isMultiLine ? SWT.FILL : SWT.BEGINNING,
				true, isMultiLine));
		
		value.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				
				// Blank text disables adding, so "  " disables the button even though
				// getEditedValueFromValueComposite would return it as is.
				if(((Text)e.widget).getText().trim().isEmpty()) {
					getAddButton().setEnabled(false);
				}
				else {
					getAddButton().setEnabled(true);
				}
				
			}
		});

		return main;
	}

	@Override
	protected Object getEditedValueFromValueComposite() {
		
		// Only an empty string maps to null. Whitespace is returned unchanged.
		return value.getText().isEmpty() ? null : value.getText();
		
	}
	
	@Override
	protected void configureValuesViewer() {
		
		getValuesViewer().setLabelProvider(getLabelProvider());			
		
	}
	
	@Override

	protected void fillValueComposite(Object valueObject) {
		
		if(valueObject == null) {
			value.setText("");
		}
		else {
			// Any non-null value must be a String, or the cast fails.
			value.setText((String)valueObject);
		}
		
		Event ev = new Event();
		ev.widget = value;
		ev.type = SWT.Modify;
		value.notifyListeners(SWT.Modify, ev);

	}
	
	@Override protected void handleDownItem(Object o) {

		int index = entries.indexOf(o);
		// Same swap as moving down in a list. For [a,b,c], moving b down gives [a,c,b].
		if(index >= 0 && index < entries.size() - 1) {
			Object old = entries.get(index + 1);
			entries.set(index + 1, (String)o);
			entries.set(index, (String)old);
		}
	}

	@Override
	protected void handleUpItem(Object o) {
		
		int index = entries.indexOf(o);
		// Index 0 or a missing item (-1) means no move.
		if(index > 0) {
			Object old = entries.get(index - 1);
			entries.set(index - 1, (String)o);
			entries.set(index, (String)old);
		}
	}
	
	@Override
	protected void handleRemoveItem(List l) {
		
		entries.removeAll(l);
		
		// The first removed string goes back into the field, ready to edit and re-add.
		if(!l.isEmpty() &&  (l.get(0) instanceof String)){
			this.value.setText((String)l.get(0));
		} 
		
	}
	
	@Override

	protected void handleAddItem(Object valueObject) {

		int i = entries.indexOf(valueObject);
		// Adding skips duplicates. The cast requires a String.
		if(i == -1) {
			entries.add((String)valueObject);
		}
		
	}

	@Override
	public Object initializeInput(Object data) {

		// The input collection is copied, and the copy becomes the working list that is returned.
		entries = new ArrayList<>((Collection)data);
		return entries;
		
	}
	
	@Override	
	public EList getResult() {
		
		return new BasicEList(entries);
		
	}
	
}
