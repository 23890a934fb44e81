/*
 * Recognises block delimiters named by prefix: an opening %prefix{ and a closing }prefix%, both in
 * the delimiter colour. With hasParam set, the opening may carry one name="value" parameter after
 * whitespace, as in %prefix lang="x"{. Letters read after '%' or '}' collect in buffer and must
 * spell prefix in order. On a mismatch, handleUnread pushes back the buffered letters, the
 * parameter text and a further count of characters, and returns undefined.
 */
package com.zenriza.ui.text.editor.views.parsing;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.graphics.Color;

public class BlockDelimitedRule implements IRule,
		StateRuleBasedScanner.IRuleWithState {

	Token delimiterToken;

	/**
	 * Reused across calls and cleared at the start of each '%' or '}' attempt.
	 */
	StringBuffer buffer = new StringBuffer();

	boolean hasParam = false;

	String prefix;

	public BlockDelimitedRule(String prefix, boolean hasParameter, Color tagColor) {
		delimiterToken = new Token(new TextAttribute(tagColor));
		this.prefix = prefix;
		hasParam = hasParameter;
	}

	/**
	 * Unreads buffer.length() + parameterBuffer.length() + additionalReadNumber characters; a null
	 * parameterBuffer counts as zero.
	 */
	protected IToken handleUnread(ICharacterScanner scanner,
			StringBuffer buffer, StringBuffer parameterBuffer,
			int additionalReadNumber) {

		for (int i = buffer.length() - 1; i >= 0; i--) {
			scanner.unread();
		}
		if (parameterBuffer != null) {
			for (int i = parameterBuffer.length() - 1; i >= 0; i--) {
				scanner.unread();
			}
		}
		for (int i = 0; i < additionalReadNumber; i++) {

			scanner.unread();
		}
		return Token.UNDEFINED;
	}

	public IToken evaluate(ICharacterScanner scanner) {
		int c = scanner.read();
		// count starts at 1 for the character just read and grows for characters that are added to
		// neither buffer nor parameter.
		int count = 1;
		if (c == '%') {

			buffer.setLength(0);
			boolean end = false;
			StringBuffer parameter = new StringBuffer();
			do {

				c = scanner.read();

				if (c == -1)
					return handleUnread(scanner, buffer, parameter, count + 1);
				if (Character.isLetter(c)) {
					buffer.append((char) c);
					// A letter beyond prefix's length, or one that differs from prefix at the same
					// position, ends the attempt; e.g. with prefix "xsl", "%xsm" fails at 'm'.
					if (buffer.length() > prefix.length()) {
						return handleUnread(scanner, buffer, parameter, count);
					} else {

						if (c != prefix.charAt(buffer.length() - 1)) {
							return handleUnread(scanner, buffer, parameter,
									count);
						}
					}
				} else if (hasParam) {
					while (Character.isWhitespace(c)) {
						count++;
						c = scanner.read();
					}

					if (c == '{') {

						// '{' opens the block only when buffer holds the whole prefix; with prefix
						// "xsl", "%xs{" is rejected.
						if (buffer.toString().equals(prefix)) {
							return delimiterToken;
						} else {
							buffer.append((char) c);
							return handleUnread(scanner, buffer, parameter,
									count);
						}
					} else {

						parameter.append((char) c);
						if (Character.isLetter(c)) {

							// Reads the parameter name up to whitespace, '=' or end of input; only
							// '=' lets the match go on, and a quoted value must follow it.
							do {
								c = scanner.read();
								parameter.append((char) c);
							} while (!Character.isWhitespace(c)
									&& c != '=' && c != -1);
							if (c == -1) {
								return handleUnread(scanner, buffer, parameter,
										count);
							} else if (c == '=') {
								c = scanner.read();
								if (c == '"') {
									parameter.append((char) c);
									do {
										c = scanner.read();

										parameter.append((char) c);
									} while (c != -1 && c != '"');
									if (-1 == c) {
										return handleUnread(scanner, buffer,
												parameter, count);
									}
									// After the closing quote the loop ends, and the very next
									// character must be '{'.
									end = true;
								} else {
									return handleUnread(scanner, buffer,
											parameter, count + 1);
								}
							} else {
								return handleUnread(scanner, buffer, parameter,
										count);
							}
						} else {
							return handleUnread(scanner, buffer, parameter,
									count);
						}
					}
				} else {
					if (c == '{') {

						if (buffer.toString().equals(prefix)) {
							return delimiterToken;
						} else {

							buffer.append((char) c);
							return handleUnread(scanner, buffer, parameter,
									count);
						}
					}
					count++;
				}
			} while (c != -1 && end != true);
			if (c == -1) {
				return handleUnread(scanner, buffer, parameter, count);
			}
			c = scanner.read();
			if (c == '{') {
				return delimiterToken;
			} else {
				return handleUnread(scanner, buffer, parameter, count + 1);
			}
		} else if (c == '}') {
			buffer.setLength(0);
			boolean end = false;
			do {

				c = scanner.read();

				// Closing side: letters after '}' must spell prefix, and the first non-letter must
				// be '%' after the full prefix; anything else is unread.
				if (Character.isLetter(c)) {

					buffer.append((char) c);
					if (buffer.length() <= prefix.length()) {

						if (c == prefix.charAt(buffer.length() - 1)) {
						} else
							return handleUnread(scanner, buffer, null, 1);
					} else
						return handleUnread(scanner, buffer, null, 1);
				} else {
					count++;
					if (c == '%') {

						if (buffer.toString().equals(prefix)) {
							return delimiterToken;
						}

					}
					end = true;
				}

			} while (c != -1 && end != true);
			return handleUnread(scanner, buffer, null, count);
		} else {
			scanner.unread();
			return Token.UNDEFINED;
		}

	}

	/**
	 * Gives the rule a fresh, empty buffer, as StateRuleBasedScanner.IRuleWithState requires.
	 */
	public void cleanupState() {
		buffer = new StringBuffer();
	}
}
