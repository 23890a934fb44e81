/*
 * Wraps an AbstractUnboundedControl in EMF's FeatureEditorDialog: the control builds the dialog
 * area and fills it, its result replaces the dialog's own on OK, and it is disposed when the
 * dialog closes. The dialog's own choice list is never used, since it is given an empty one.
 */
package com.zenriza.ui.custom.out.common.properties;

import java.util.Collections;

import org.eclipse.emf.edit.ui.celleditor.FeatureEditorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CustomFeatureEditorDialog extends FeatureEditorDialog {

	private AbstractUnboundedControl ui;
	private Object uiInput;

	public CustomFeatureEditorDialog(Shell shell, Object editedObject, AbstractUnboundedControl ui, String displayName, Object uiInput) {
		
		super(shell, ui.getLabelProvider(), editedObject, null, Collections.EMPTY_LIST, displayName, null);
		this.ui = ui;
		this.uiInput = uiInput;
	}

	@Override public boolean close() {
		
		ui.dispose();
		return super.close();

	}

	
	protected void initializeBounds() {

		super.initializeBounds();
		// The window is forced to 500 by 400. The input is set here because by this point
		// createDialogArea has already built the control's widgets.
		getShell().setSize(500, 400);
		ui.setInput(uiInput);

	}

	@Override protected Control createDialogArea(Composite parent) {

		Control c = ui.createControl(parent);
		c.setLayoutData(new GridData(
				SWT.FILL, SWT.FILL,
				true, true));

		return c;

	}

	@Override protected void okPressed() {
		
		super.okPressed();
		// This overwrites whatever the superclass stored in result with the control's own list.
		result = ui.getResult();

	}
	
}
