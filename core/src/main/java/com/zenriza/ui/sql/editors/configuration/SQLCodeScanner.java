package com.zenriza.ui.sql.editors.configuration;

import com.zenriza.ui.sql.ISQLDictionary;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Colours SQL: keywords of the dictionary, quoted strings and comments. Subclasses add rules by
 * overriding {@link #createRules()}, which the constructor calls.
 */
public class SQLCodeScanner extends RuleBasedScanner {

	private final ISQLDictionary sqlDictionary;

	private final IToken keywordToken = new Token(new TextAttribute(ColorHelper.getColor(ColorHelper.KEYWORD)));

	private final IToken stringToken = new Token(new TextAttribute(ColorHelper.getColor(ColorHelper.STRING)));

	private final IToken commentToken = new Token(new TextAttribute(ColorHelper.getColor(ColorHelper.COMMENT)));

	/**
	 * Words that are no keyword: shown plain, read whole so a keyword inside them is not coloured.
	 */
	private final IToken wordToken = new Token(null);

	public SQLCodeScanner(ISQLDictionary dictionary) {
		this.sqlDictionary = dictionary;
		List<IRule> rules = createRules();
		setRules(rules.toArray(new IRule[rules.size()]));
	}

	/**
	 * @return the rules, tried in order; the list may be changed
	 */
	protected synchronized List<IRule> createRules() {
		List<IRule> rules = new ArrayList<IRule>();
		rules.add(new SingleLineRule("'", "'", stringToken, '\\'));
		rules.add(new EndOfLineRule("--", commentToken));
		rules.add(new MultiLineRule("/*", "*/", commentToken));
		rules.add(new WhitespaceRule(Character::isWhitespace));
		rules.add(new KeyWordRule(sqlDictionary, wordToken, keywordToken));
		return rules;
	}
}
