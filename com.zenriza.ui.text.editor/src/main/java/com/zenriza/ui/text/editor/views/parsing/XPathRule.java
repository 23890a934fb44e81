/*
 * Colours embedded expression blocks that open with %x{ and close with }x%. The rule keeps state
 * across calls: once evaluate matches the opener it sets openedBlock, and each later call hands
 * one token at a time to readContent, which picks out quoted strings, $ variables and the closer.
 * cleanupState clears both flags.
 */
package com.zenriza.ui.text.editor.views.parsing;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class XPathRule implements IRule, StateRuleBasedScanner.IRuleWithState {
	Token BLOCK_TOKEN = new Token(new TextAttribute(ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.xpathDelimiter")));
	Token STRING_TOKEN = XPathViewerConfiguration.STRING_TOKEN;
	Token VARIABLE_TOKEN = new Token(new TextAttribute(ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.variable")));
	Token DEFAULT_TOKEN = new Token(null);
	
	boolean openedBlock = false;
	boolean openedString = false;

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		if (openedBlock) {
			return readContent(scanner);
		}
		int c = scanner.read();
		// k counts the characters consumed so a failed match unreads exactly those; "%xy" reads
		// three and unreads three.
		int k = 1;
		if (c == '%') {
			c = scanner.read();
			k++;
			if (c == 'x') {
				c = scanner.read();
				k++;
				if (c == '{') {
					openedBlock = true;
					return BLOCK_TOKEN;
				}
			}
		} else if (c == ICharacterScanner.EOF) {
			return Token.EOF;
		}
		for (int i = 0; i < k; i++) {
			scanner.unread();
		}
		return Token.UNDEFINED;
	}

	private IToken readContent(ICharacterScanner scanner) {
		int c = scanner.read();
		if (c == ICharacterScanner.EOF) {
			return Token.EOF;
		}
		if (c == '\'') {
			if (!openedString) {
				openedString = true;
				boolean canRead = true;
				// A doubled quote, as in 'it''s', keeps the string going; reaching EOF first
				// returns the string with openedString still set.
				while (canRead) {
					do {
						c = scanner.read();
					} while (c != '\'' && c != ICharacterScanner.EOF);
					if (c == ICharacterScanner.EOF) {
						return STRING_TOKEN;
					}
					c = scanner.read();
					if (c != '\'') {
						openedString = false;
						scanner.unread();
						return STRING_TOKEN;
					}
				}
			}
		} else if (c == '$') {
			do {
				c = scanner.read();
			} while (Character.isJavaIdentifierPart(c) && c != '$');
			scanner.unread();
			return VARIABLE_TOKEN;
		} else if (c == '}') {
			c = scanner.read();
			if (c == 'x') {
				c = scanner.read();
				if (c == '%') {
					openedBlock = false;
					return BLOCK_TOKEN;
				} else {
					// Only the '}' stays consumed, so "}xy" yields a one-character default token.
					scanner.unread();
					scanner.unread();
				}
			} else {
				scanner.unread();
			}
		}
		return DEFAULT_TOKEN;
	}

	@Override
	public void cleanupState() {
		openedBlock = false;
		openedString = false;
	}
}
