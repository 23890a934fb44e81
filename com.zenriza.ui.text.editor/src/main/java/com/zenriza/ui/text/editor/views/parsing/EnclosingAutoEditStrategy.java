/*
 * Auto-closes a typed '{' by appending closing text chosen from what comes before the caret, and
 * keeps the caret just after the '{'. The checks run in order and the first match wins: a single
 * ':', '$' or '%'; then "%x", "%xsl" and "%comment"; then a ')' that ends an opening such as
 * %e(java). Anything else, or a BadLocationException, gets a plain '}'.
 */
package com.zenriza.ui.text.editor.views.parsing;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;

public class EnclosingAutoEditStrategy implements IAutoEditStrategy {

	
	private ISourceViewer viewer;

	public EnclosingAutoEditStrategy(ISourceViewer viewer) {
		this.viewer = viewer;
	}

	public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
		if (command.text.equals("{")) {
			String s = null;
			String prev = null;
			boolean handled = false;
			try {

				if (command.offset >= 1) {
					if (document.getLength() - 1 >= 0) {
						s = document.get(command.offset - 1, 1);
						prev = s;
						if (s.equals(":") || s.equals("$") || s.equals("%")) { // check for $, : or %
							// Example: typing '{' after "a:" yields "a:{}:".
							command.text = command.text + "}" + s;
							// shiftsCaret must be false for caretOffset to take effect; offset + 1
							// puts the caret just after the inserted '{'.
							command.shiftsCaret = false;
							command.caretOffset = command.offset + 1;
							handled = true;
						}
					}
				}

				if (!handled && command.offset >= 2) {
					if (document.getLength() - 2 >= 0) {
						s = document.get(command.offset - 2, 2);
						// Example: "%x" followed by '{' becomes "%x{}x%".
						if (s.equals("%x")) {
							command.text = command.text + "}x%";
							command.shiftsCaret = false;
							command.caretOffset = command.offset + 1;
							handled = true;

						}

						if (!handled) {
							
							if (!handled && command.offset >= 4) {
								if (document.getLength() - 4 >= 0) {
									s = document.get(command.offset - 4, 4);
									if (s.equals("%xsl")) {
										command.text = command.text + "}xsl%";
										command.shiftsCaret = false;
										command.caretOffset = command.offset + 1;
										handled = true;
									}
								}
							}
							
							if (!handled && command.offset >= 8) {
								if (document.getLength() - 8 >= 0) {
									s = document.get(command.offset - 8, 8);
									if (s.equals("%comment")) {
										command.text = command.text + "}comment%";
										command.shiftsCaret = false;
										command.caretOffset = command.offset + 1;
										handled = true;
									}
								}
							}
							
							if (!handled) {
								if (prev.endsWith(")")) {
									// look back for an opening such as %e(...)
									int pos = command.offset - 1;
									boolean match = false;
									StringBuffer buf = new StringBuffer();
									
									int count = 0;
									
									// Scans back from the ')' at most 15 characters, never reading
									// index 0, and on '(' also takes the two characters before it.
									while (pos > 0 && count < 15 && ! match) {
										char c = document.getChar(pos);
										buf.append(c);
										if (c == '(') {
											if (pos >= 2) {
												buf.append(document.getChar(pos - 1));
												buf.append(document.getChar(pos - 2));
												match = true;
												break;
											} else {
												break;
											}
										}
										
										pos--;
										count++;	
									}
									if (match) {
										
										// reverse() changes buf itself, so the charAt and
										// substring below read the opening in document order; e.g.
										// "%e(java)" gives type 'e' and language "(java)", and '{'
										// becomes "{}e(java)%".
										String opening = buf.reverse().toString();
										if (opening.startsWith("%")) {
											char type = buf.charAt(1);
											// Only types e, s and b are closed this way; other
											// openings fall through to a plain '}'.
											if (type == 'e' || type == 's' || type == 'b') {
												
												String language = buf.substring(2);
												command.text = command.text + "}" + type + language + "%";
												command.shiftsCaret = false;
												command.caretOffset = command.offset + 1;
												handled = true;
											}
										}
									}
									
								} 
									
							}
						
						}
					}
				}

			} catch (BadLocationException e) {

				e.printStackTrace();
			}

			if (!handled) {
				command.text = command.text + "}";
				command.shiftsCaret = false;
				command.caretOffset = command.offset + 1;
			}
		}

	}

}
