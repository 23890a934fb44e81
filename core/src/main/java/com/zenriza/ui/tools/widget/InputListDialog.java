package com.zenriza.ui.tools.widget;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the values of a list of parameters, one field each, filled with their default values.
 */
public class InputListDialog extends Dialog {

	private final Map<String, Object> parameters;

	private final String title;

	private final String message;

	private final Map<String, Text> fields = new HashMap<String, Text>();

	private final Map<String, Object> variables = new HashMap<String, Object>();

	/**
	 * @param parameters parameter name to its description, a map whose "value" entry is the
	 *            default value
	 */
	public InputListDialog(Shell parentShell, Map<String, Object> parameters, String title, String message) {
		super(parentShell);
		this.parameters = new TreeMap<String, Object>(parameters);
		this.title = title;
		this.message = message;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		Label label = new Label(composite, SWT.WRAP);
		label.setText(message);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			new Label(composite, SWT.NONE).setText(parameter.getKey() + " :");
			Text text = new Text(composite, SWT.BORDER);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Object value = parameter.getValue() instanceof Map ? ((Map<?, ?>) parameter.getValue()).get("value") : null;
			text.setText(value == null ? "" : value.toString());
			fields.put(parameter.getKey(), text);
		}
		return composite;
	}

	@Override
	protected void okPressed() {
		for (Map.Entry<String, Text> field : fields.entrySet()) {
			variables.put("/*/" + field.getKey(), field.getValue().getText());
		}
		super.okPressed();
	}

	/**
	 * @return the values entered, keyed by the parameter's path (<code>/*&#47;name</code>) as the
	 *         delivery execution takes them; empty until OK is pressed
	 */
	public Map<String, Object> getVariables() {
		return variables;
	}
}
