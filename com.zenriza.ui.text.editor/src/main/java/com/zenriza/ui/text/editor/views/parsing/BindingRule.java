/*
 * Colours a binding of the form :{name}: with the binding colour. The rule reads ':' and '{',
 * consumes Java identifier characters, then needs '}' followed at once by ':'. Any other sequence
 * is unread in full and reported as undefined, so other rules can try the same text.
 */
package com.zenriza.ui.text.editor.views.parsing;

import com.zenriza.ui.text.editor.preferences.PreferenceConstants;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class BindingRule implements IRule {

	/**
	 * The colour is read from the preferences once, when the rule is built.
	 */
	private Token token = new Token(new TextAttribute(
			ColorHelper.getColor(PreferenceConstants.P_BINDING)));

	public IToken evaluate(ICharacterScanner scanner) {
		int c = 0;
		int count = 0;
		boolean hasCloseBracket = false;
		c = scanner.read();
		count++;

		if (c == ':') {
			c = scanner.read();
			count++;
			if (c == '{') {
				while (true) {
					c = scanner.read();
					count++;
					if (Character.isJavaIdentifierPart(c)) {
						if (hasCloseBracket) {
							if (c != ':') {
								hasCloseBracket = c == '}';
							}
						} else {
							if (c != ':') {
								hasCloseBracket = c == '}';
							}
						}
						if (c == -1 || (c == ':' && hasCloseBracket))
							break;
					} else if (c == '}') {
						hasCloseBracket = true;
						c = scanner.read();
						count++;
						break;
					} else {
						break;
					}
				}
				if (c == ':' && hasCloseBracket)
					return token;
			}
		}
		// count includes the character that ended the match, so every character this call read is
		// pushed back.
		for (int i = 0; i < count; i++) {
			scanner.unread();
		}
		return Token.UNDEFINED;
	}
}
