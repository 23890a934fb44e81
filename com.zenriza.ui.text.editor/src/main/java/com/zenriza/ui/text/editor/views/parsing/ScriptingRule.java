/*
 * Recognises scripting delimiters and returns the scripting token with the delimiter consumed; any
 * other input has every character it read unread and yields UNDEFINED. An opening is '%' with e, b
 * or s, then '(', an optional run of letters, ')' and '{', as in "%e(name){". A closing is '}'
 * with e, b or s and then '%', optionally with a parenthesised name, as in "}s%" or "}b(name)%".
 */
package com.zenriza.ui.text.editor.views.parsing;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class ScriptingRule implements IRule, IPredicateRule {

	private Token scriptingToken = new Token(new TextAttribute(ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.scriptingDelimiter")));

	public ScriptingRule() {
	}

	public ScriptingRule(Object tokenData) {
		scriptingToken = new Token(tokenData);
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		int c = scanner.read();
		if (c == '%') {
			c = scanner.read();
			if (c == 'e' || c == 'b' || c == 's') {
				c = scanner.read();
				if (c != '(') {
					scanner.unread();
					scanner.unread();
					scanner.unread();
					return Token.UNDEFINED;
				}

				// Only letters are accepted; the loop stops at ')', EOF or the first other
				// character. count includes that stopping character, so the unread loop restores
				// it. "%s(ab){" counts a, b, ')' and '{'.
				int count = 0;
				do {
					c = scanner.read();
					count++;
				} while((c != -1) && (c != ')') && (Character.isLetter(c)));
				if (c == ')') {
					c = scanner.read();
					count++;
					if (c == '{') {
						return scriptingToken;
					}
				}
				
				// Gives back the characters read after '%'.
				for (int i = 0; i < count; i++) {
					scanner.unread();
				}
				scanner.unread();
				scanner.unread();

			} else {
				scanner.unread();
				scanner.unread();
				return Token.UNDEFINED;
			}
		} else if (c == '}') {
			c = scanner.read();
			if (c == 'e' || c == 'b' || c == 's') {
				c = scanner.read();
				if (c == '%') {
					return scriptingToken;
				} else if (c == '(') {

					int count = 0;
					do {
						c = scanner.read();
						count++;
					} while((c != -1) && (c != ')') && (Character.isLetter(c)));
					if (c == ')') {
						c = scanner.read();
						count++;
					}
					if (c == '%') {
						return scriptingToken;
					}					
					
					for (int i = 0; i < count; i++) {
						scanner.unread();
					}
				}	
				
				scanner.unread();
				scanner.unread();
			} else {
				scanner.unread();
			}
		}
		scanner.unread();
		return Token.UNDEFINED;
	}

	@Override
	public IToken getSuccessToken() {
		return scriptingToken;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		return evaluate(scanner);
	}

}
