/*
 * Shows a modal, resizable dialog with an optional wrapping message above a text field and hands
 * back what the user entered. Callers construct it, optionally call setMonoLine and setStyle
 * before opening (both are read only when createDialogArea builds the Text), then read getValue
 * after it closes. getValue returns the typed text after OK and null after any other button.
 * Subclasses can add widgets below the text through createAdditionalControls.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Simple dialog with a text editor
 *
 */
public class TextDialogEditor extends Dialog {
	private String title;

	private String message;

	private String value = ""; //$NON-NLS-1$

	private Text text;

	private boolean isEditable;

	private boolean monoLine = false;

	private int style = 0;
	
	/**
	 * Creates the dialog with an editable text field.
	 */
	public TextDialogEditor(Shell parentShell, String dialogTitle,
			String dialogMessage, String initialValue) {
		super(parentShell);
		this.init(parentShell, dialogTitle, dialogMessage, initialValue, true);
	}

	/**
	 * Initialize the dialog
	 */
	public void init(Shell parentShell, String dialogTitle,
			String dialogMessage, String initialValue, boolean isEditable) {
		this.title = dialogTitle;
		// Set here, before the shell exists, because the shell style takes effect only when the
		// shell is created.
		this.setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX);
		this.message = dialogMessage;
		if (initialValue == null) {
			this.value = ""; //$NON-NLS-1$
		} else {
			this.value = initialValue;
		}
		this.isEditable = isEditable;
	}

	public TextDialogEditor(Shell parentShell, String dialogTitle,
			String dialogMessage, String initialValue, boolean isEditable) {
		super(parentShell);
		this.init(parentShell, dialogTitle, dialogMessage, initialValue,
				isEditable);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The text must be read before super.buttonPressed closes the dialog and disposes the
		// widget. Null on cancel lets callers tell cancel apart from an OK with empty text, which
		// gives "".
		if (buttonId == IDialogConstants.OK_ID) {
			this.value = text.getText();
		} else {
			this.value = null;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (this.title != null) {
			shell.setText(this.title);
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		// The text is filled here because JFace builds the button bar after the dialog area, so
		// text already exists. value is never null at this point, since init maps a null initial
		// value to "". The whole value is selected so typing replaces it.
		this.text.setFocus();
		if (this.value != null) {
			this.text.setText(value);
			this.text.selectAll();
		}

	}

	public void setMonoLine(boolean monoLine) {
		this.monoLine = monoLine;
	}

	public void setStyle(int style) {
		this.style = style;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, true);
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}
		if (monoLine == false)
			text = new Text(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
					| SWT.BORDER | SWT.RESIZE | style);
		else
			text = new Text(composite, SWT.BORDER | SWT.RESIZE | style);
		text.setEditable(isEditable);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A multi-line field asks for 20 lines of height, for example 300 pixels at a 15-pixel
		// line height. A single-line field keeps its natural height.
		if (monoLine == false)
			data.heightHint = 20 * text.getLineHeight();
		text.setLayoutData(data);
		createAdditionalControls(composite);
		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Called after the text field exists and before applyDialogFont, so controls added here also
	 * get the dialog font.
	 */
	protected void createAdditionalControls(Composite parent) {
	}

	protected Text getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
