package com.zenriza.ui.sql.editors.configuration;

import com.zenriza.ui.sql.ISQLDictionary;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Reads a word (letters, digits, '_'): a keyword of the dictionary gives the keyword token, any
 * other word the default token; with an undefined default token the other word is left unread.
 */
public class KeyWordRule implements IRule {

	private final ISQLDictionary dictionary;

	private final IToken defaultToken;

	private final IToken keywordToken;

	public KeyWordRule(ISQLDictionary dictionary, IToken defaultToken, IToken keywordToken) {
		this.dictionary = dictionary;
		this.defaultToken = defaultToken;
		this.keywordToken = keywordToken;
	}

	public IToken evaluate(ICharacterScanner scanner) {
		int c = scanner.read();
		if (c == ICharacterScanner.EOF || !isWordStart((char) c)) {
			scanner.unread();
			return Token.UNDEFINED;
		}
		StringBuilder word = new StringBuilder();
		do {
			word.append((char) c);
			c = scanner.read();
		} while (c != ICharacterScanner.EOF && isWordPart((char) c));
		scanner.unread();
		if (dictionary.isKeyword(word.toString())) {
			return keywordToken;
		}
		if (defaultToken.isUndefined()) {
			for (int i = 0; i < word.length(); i++) {
				scanner.unread();
			}
		}
		return defaultToken;
	}

	static boolean isWordStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
