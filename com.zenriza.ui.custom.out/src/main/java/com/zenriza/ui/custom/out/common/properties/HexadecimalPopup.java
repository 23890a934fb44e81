/*
 * Converts text to and from uppercase hexadecimal of its UTF-8 bytes in a resizable dialog with
 * two linked text fields. Editing either field rewrites the other through the shared listener. The
 * latest hexadecimal string is kept in res, and getHexadecimalValue returns it after the dialog
 * ends. Escapes such as a backslash followed by n are shown in place of newline, tab, carriage
 * return and form feed characters, so the hex round-trips through plain text.
 */
package com.zenriza.ui.custom.out.common.properties;

import java.io.UnsupportedEncodingException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class HexadecimalPopup extends Dialog {

	static class HexaConverter {

		public String decodeHexString(String hexa, boolean replaceSpecialChar) throws UnsupportedEncodingException {
			
			// Input of odd length yields "" without decoding. Pairs are parsed left to right, so
			// "410A" gives bytes 0x41 and 0x0A. A pair that is not hex throws
			// NumberFormatException.
			if(hexa.length() % 2 == 0) {
				String txtInHex = hexa;
				byte [] txtInByte = new byte [txtInHex.length() / 2];
				int j = 0;
				for (int i = 0; i < txtInHex.length(); i += 2) {
					txtInByte[j++] = (byte) Integer.parseInt(txtInHex.substring(i, i + 2), 16);
				}
				String txt = new String(txtInByte,"UTF8");
				// With escaping on, the bytes 0x41 0x0A come back as "A" followed by a backslash
				// and n, rather than a real newline.
				if(replaceSpecialChar) {
					String result = "";
					for(int i=0;i<txt.length();i++) {
						if(txt.charAt(i) == '\n') {
							result += "\\n";
						}
						else if(txt.charAt(i) == '\t') {
							result += "\\t";
						}
						else if(txt.charAt(i) == '\r') {
							result += "\\r";
						}
						else if(txt.charAt(i) == '\f') {
							result += "\\f";
						}
						else {
							result += txt.charAt(i);
						}
					}
					return result;
				}
				else {
					return txt;
				}
			}
			else {
				
				return "";
			}
			
		}

		public String encodeHexString(String sourceText, boolean replaceSpecialChar) throws UnsupportedEncodingException {
			
			String tmp = null;
			if(replaceSpecialChar) {
				// replaceAll takes a regex, so "\\\\n" matches one backslash followed by n, and
				// that pair becomes a real newline.
				tmp = sourceText.replaceAll("\\\\n", "\n");
				tmp = tmp.replaceAll("\\\\t", "\t");
				tmp = tmp.replaceAll("\\\\r", "\r");
				tmp = tmp.replaceAll("\\\\f", "\f");
			}
			else {
				tmp = sourceText;
			}
	       
	        byte[] rawData = tmp.getBytes("UTF8");

	        StringBuffer hexText = new StringBuffer();
	        String initialHex = null;
	        int initHexLength = 0;

	        for (int i = 0; i < rawData.length; i++) {
	            // Masking with 0xFF turns negative bytes into 0 to 255. For example, byte 0x0A
	            // gives "a", is padded to "0a", and is uppercased at the end to "0A".
	            int positiveValue = rawData[i] & 0x00FF;
	            initialHex = Integer.toHexString(positiveValue);
	            initHexLength = initialHex.length();
	            while (initHexLength++ < 2) {
	                hexText.append("0");
	            }               
	            hexText.append(initialHex);
	        }
	        return hexText.toString().toUpperCase();
		}

	}

	private static final HexaConverter converter = new HexaConverter();
	private Text text;
	private Text hexadecimal;
	private String res;
	
	/**
	 * The handler is one shared instance, so modifyText can detach and reattach this exact
	 * listener on either field.
	 */
	private ModifyListener listener = e -> modifyText(e.widget == hexadecimal);
	
	public HexadecimalPopup(Shell parentShell, String initialHexaValue) {
		
		super(parentShell);
		res = initialHexaValue;

	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		
		super.setShellStyle(newShellStyle | SWT.RESIZE);
		
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		final Composite main = new Composite(parent, SWT.NONE);
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,  true));
		main.setLayout(new GridLayout());
		
		Label l = new Label(main, SWT.NONE);
		l.setLayoutData(new GridData());
		l.setText("Text to encode");
		text = new Text(main, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,  true));

		l = new Label(main, SWT.NONE);
		l.setLayoutData(new GridData());
		l.setText("Encoded text in hexadecimal");
		hexadecimal = new Text(main, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		hexadecimal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,  true));
		
		text.addModifyListener(listener);
		hexadecimal.addModifyListener(listener);
		
		// Listeners are attached before this call, so setting the initial hex also fills the text
		// field and res.
		hexadecimal.setText(res);

		return main;
	}

	private void modifyText(boolean isHexaField) {
		
		if(isHexaField) {
			// The listener is detached while the other field is rewritten. Otherwise that write
			// would fire its own modify event and convert back again.
			text.removeModifyListener(listener);
			text.setText(fromHexa(hexadecimal.getText()));
			text.addModifyListener(listener);
		}
		else {
			hexadecimal.removeModifyListener(listener);
			hexadecimal.setText(toHexa(text.getText()));
			hexadecimal.addModifyListener(listener);
		}
		res = hexadecimal.getText();
	}
	
	public String getHexadecimalValue() {
		
		return res;
		
	}

	private String toHexa(String s) {
		try {
			return converter.encodeHexString(s, true);
		} 
		catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	private String fromHexa(String s) {
		try {
			return converter.decodeHexString(s, true);
		} 
		catch (UnsupportedEncodingException | NumberFormatException e) {
			return "";
		}
	}

}
