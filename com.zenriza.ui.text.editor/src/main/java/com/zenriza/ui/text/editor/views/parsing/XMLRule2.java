/*
 * Token rule that colours XML markup embedded in text: tag names, attribute names, and
 * single-quoted strings and $variables inside double-quoted attribute values. A RuleBasedScanner
 * gets one token per evaluate call, so the position inside markup is kept between calls on the
 * element stack. An OPEN_TAG on top means the scan is inside a start tag; an ATTRIBUTE on top
 * means it is in an attribute value, which readAttribute handles. A '<' is accepted only when
 * checkValidTag's look-ahead finds a tag name. cleanupState, called through
 * StateRuleBasedScanner.setRange, resets the stack and quote flags between scans.
 */
package com.zenriza.ui.text.editor.views.parsing;

import java.util.Stack;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class XMLRule2 implements IRule, StateRuleBasedScanner.IRuleWithState {

	enum Type {
		OPEN_TAG, ATTRIBUTE, CLOSE_TAG
	}

	class Element {
		String data;
		Type type;

		Element(String data, Type type) {
			this.data = data;
			this.type = type;
		}

	}

	private Token TOKEN_TAG = new Token(
			new TextAttribute(ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.xmlTag")));

	private Token TOKEN_ATTRIBUTE = new Token(
			new TextAttribute(ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.xmlAttribute")));

	private Token STRING_TOKEN = XPathViewerConfiguration.STRING_TOKEN;

	private Token VARIABLE_TOKEN = new Token(
			new TextAttribute(ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.variable")));

	/**
	 * Unlike Token.UNDEFINED this is a normal token, so the character it is returned for stays
	 * consumed, carrying no text attribute.
	 */
	private Token DEFAULT_TOKEN = new Token(null);

	/**
	 * Parse state shared by successive evaluate calls; it is cleared on EOF and by cleanupState.
	 */
	Stack<Element> stack = new Stack<>();
	StringBuffer currentBuffer = new StringBuffer();

	private boolean openedString = false;
	private boolean openedDbleQuote = false;

	/**
	 * Characters that the last successful checkValidTag left consumed after the '<'. evaluate
	 * unreads them when a tag start turns up while another tag is still open.
	 */
	private int tagReadCount = 0;

	private IToken readAttribute(ICharacterScanner scanner) {
		boolean end = false;
		// Each pass returns a token, except when a single quote is read while openedString is
		// still set; then the next character is examined.
		while (true) {
			if (end) {
				return DEFAULT_TOKEN;
			}
			int current = scanner.read();
			if (current == '\'') {
				if (!openedString) {
					openedString = true;
					boolean canRead = true;
					while (canRead) {
						do {
							current = scanner.read();

						} while (!(current == '\'' || current == -1));
						// An unterminated string runs to the end of the document; the stack is
						// cleared and the EOF read is given back.
						if (current == -1) {
							stack.clear();
							scanner.unread();
							return STRING_TOKEN;
						}
						// A quote followed by another quote is an escaped quote, so 'it''s' stays
						// one string token.
						current = scanner.read();
						if (current == -1) {
							stack.clear();
							scanner.unread();
							return STRING_TOKEN;
						} else if (current == '\'') {
							// escaped quote, keep reading the string
						} else {
							openedString = false;
							scanner.unread();
							return STRING_TOKEN;
						}
					}
				}
			} else if (current == '$') {
				// Consumes identifier characters and '-', so "$my-var" becomes one variable token;
				// the character that stopped the loop is put back.
				do {
					current = scanner.read();
				} while ((Character.isJavaIdentifierPart(current) || current == '-') && !(current == '$' || current == -1));

				scanner.unread();
				if (current == -1) {
					stack.clear();
				}
				return VARIABLE_TOKEN;
			} else if (current == '"') {
				// The second double quote closes the value and pops the ATTRIBUTE, returning to
				// the enclosing start tag.
				if (openedDbleQuote) {
					openedDbleQuote = false;
					stack.pop();
					return DEFAULT_TOKEN;
				} else {
					openedDbleQuote = true;
					return DEFAULT_TOKEN;
				}
			} else {
				if (current == -1) {
					end = true;
					stack.clear();
					return Token.EOF;
				}
				return DEFAULT_TOKEN;
			}
		}
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		boolean end = false;
		// Example for <a href="x">. The first call returns TOKEN_TAG for "<a " and pushes OPEN_TAG
		// "a", and the next returns TOKEN_ATTRIBUTE for "href=" and pushes ATTRIBUTE.
		// readAttribute then returns one default token for each of the two quotes and the x,
		// popping at the closing quote. A final call returns TOKEN_TAG for '>' and pops the tag.
		boolean isReadingAttributeValue = !stack.isEmpty() && stack.peek().type == Type.ATTRIBUTE;
		if (isReadingAttributeValue) {
			return readAttribute(scanner);
		}

		int count = 0;

		while (true) {
			if (end) {
				for (int i = 0; i < count; i++) {
					scanner.unread();
				}
				return Token.UNDEFINED;
			}
			int current = scanner.read();
			if (current == '<') {
				Element element = checkValidTag(scanner);
				if (element != null) {
					count += element.data.length();
				}
				if (stack.isEmpty()) {
					if (element != null) {
						stack.push(element);
						return TOKEN_TAG;
					} else {
						scanner.unread();
						return Token.UNDEFINED;
					}
				} else {
					if (element != null && element.type == Type.CLOSE_TAG) {
						stack.pop();
						return TOKEN_TAG;
					} else {
						// A new tag start inside an open tag is refused: the consumed tag-name
						// characters and the '<' are given back.
						for (int i = 0; element != null && i < tagReadCount; i++) {
							scanner.unread();
						}
						scanner.unread();
						return Token.UNDEFINED;
					}
				}
			} else {
				if (current == -1) {
					stack.clear();
					return Token.EOF;
				}
				if (stack.isEmpty()) {
					scanner.unread();
					return Token.UNDEFINED;
				}
				// Blanks before an attribute name are consumed into the following token.
				while (Character.isWhitespace(current)) {
					current = scanner.read();
					count++;
				}
				Element curElement = stack.peek();
				switch (curElement.type) {
				case OPEN_TAG:
					// we emerge from a while (indicating whitespace)
					StringBuffer buf = new StringBuffer();
					buf.append((char) current);
					// buf also receives the character that ends the name; it is dropped after the
					// EOF check.
					while (current != -1 && (Character.isJavaIdentifierPart(current) || current == '-')) {
						current = scanner.read();
						count++;
						buf.append((char) current);
					}
					if (current == -1) {
						stack.clear();
						return Token.EOF;
					}
					buf.setLength(buf.length() - 1);
					if (current == '=') {
						stack.push(new Element(buf.toString(), Type.ATTRIBUTE));
						return TOKEN_ATTRIBUTE;
					} else if (current == '>') {
						stack.pop();
						return TOKEN_TAG;
					} else if (current == '/') {
						current = scanner.read();
						count++;
						if (current == '>') {
							stack.pop();
						}
						return TOKEN_TAG;
					} else {
						// Neither '=', '>' nor "/>" follows the name, so every character read in
						// this call, including the first, is unread.
						for (int i = 0; i <= count; i++) {
							scanner.unread();
						}
						return Token.UNDEFINED;
					}
				case ATTRIBUTE:
					if (current == -1) {
						stack.clear();
						return Token.EOF;
					}
					if (current == '"') {
						return readAttribute(scanner);
					}
					scanner.unread();
					return Token.UNDEFINED;
				default:
					if (!end) {
						end = current == -1;
						if (end) {
							stack.clear();
						}
					}
				}
			}

		}
	}

	/**
	 * Looks ahead after '<' for a tag name made of identifier characters, '-' and at most one ':'.
	 * The name may end at '>' or "/>", which are left unread for the next call. It may also end at
	 * whitespace; then the rest is scanned, respecting double quotes, for an unquoted '>' or "/>",
	 * and unread again. On success the name stays consumed and tagReadCount records how many
	 * characters remain consumed; otherwise everything is unread and null returned. "<x:a/>"
	 * yields name "x:a" with tagReadCount 3.
	 */
	private Element checkValidTag(ICharacterScanner scanner) {
		int count = 0;
		int cur = -1;
		boolean hasColon = false;
		StringBuffer tagName = new StringBuffer();
		labelWhile: while ((cur = scanner.read()) != -1) {
			count++;
			if (Character.isWhitespace(cur)) {
				boolean enquoted = false;
				int c = scanner.read();
				int k = 1;
				boolean tagIsClosed = false;
				while (!(c == -1 || tagIsClosed)) {
					if (c == '"') {
						enquoted = !enquoted;
					} else if (c == '>' && !enquoted) {
						tagIsClosed = true;
						break;
					} else if (c == '/' && !enquoted) {
						c = scanner.read();
						k++;
						if (c == '>') {
							tagIsClosed = true;
							break;
						}
						continue;
					}
					c = scanner.read();
					k++;
				}
				for (int i = 0; i < k; i++) {
					scanner.unread();
				}
				if (tagIsClosed) {
					tagReadCount = count;
					return new Element(tagName.toString(), Type.OPEN_TAG);
				} else {
					break labelWhile;
				}
			} else if (cur == ':') {
				if (!hasColon) {
					hasColon = true;
					tagName.append((char) cur);
				} else {
					break labelWhile;
				}
			} else if (Character.isJavaIdentifierPart(cur) || cur == '-') {
				tagName.append((char) cur);
			} else if (cur == '>') {
				scanner.unread();
				tagReadCount = count - 1;
				return new Element(tagName.toString(), Type.OPEN_TAG);
			} else if (cur == '/') {
				cur = scanner.read();
				count++;
				if (cur == '>') {
					scanner.unread();
					scanner.unread();
					tagReadCount = count - 2;
					return new Element(tagName.toString(), Type.OPEN_TAG);
				}
			} else {
				break labelWhile;
			}
		}
		if (cur == -1) {
			count++;
		}
		for (int i = 0; i < count; i++) {
			scanner.unread();
		}
		return null;
	}

	@Override
	public void cleanupState() {
		stack.clear();
		currentBuffer = new StringBuffer();
		openedString = false;
		openedDbleQuote = false;
	}

}
