/*
 * Colors set-expression text with two word rules that both ignore case. The first rule gives the
 * fixed operator words the keyword color. For any other word it returns an undefined token, so the
 * scanner unreads the word and tries the second rule. The second rule gives the supplied set names
 * the set color. Any other identifier-like word, including words with brackets, gets a token with
 * no foreground color.
 */
package com.zenriza.ui.text.editor.views.parsing;

import java.util.Collection;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

public class EnsemblistScanner extends RuleBasedScanner {


    /**
     * Operator words given the keyword color, matched regardless of case.
     */
    private static final String[] keywords = {
        "Intersect", "Minus", "Union", "All"
    };

    public EnsemblistScanner(Collection<String> setNames) {
        IToken keywordToken = new Token(new TextAttribute(ColorHelper
                .getColor("com.zenriza.ui.text.editor.preferences.color.keyword")));
        // A TextAttribute with a null foreground leaves unmatched words in the widget's default
        // color.
        IToken defaultToken = new Token(new TextAttribute(null));
        IToken setToken = new Token(new TextAttribute(ColorHelper
                .getColor("com.zenriza.ui.text.editor.preferences.color.ensemblist")));

        // Words start and continue like Java identifiers. The undefined default token makes this
        // rule unread a word that is not an operator, so the next rule can see it.
        WordRule keyWordRule = new WordRule(new IWordDetector() {

            @Override
            public boolean isWordPart(char character) {
                if (Character.isJavaIdentifierPart(character)) {
                    return true;
                }
                return false;

            }

            @Override
            public boolean isWordStart(char character) {
                if (Character.isJavaIdentifierStart(character)) {
                    return true;
                }
                return false;

            }
        }, Token.UNDEFINED, true);

        for (String s : keywords) {
            keyWordRule.addWord(s, keywordToken);
        }

        // Brackets count as word characters anywhere in a word, so a set name written as "[Sales]"
        // is read as a single word.
        WordRule rule = new WordRule(new IWordDetector() {

            @Override
            public boolean isWordPart(char character) {
                if (Character.isJavaIdentifierPart(character) || character == '['
                        || character == ']') {
                    return true;
                }
                return false;

            }

            @Override
            public boolean isWordStart(char character) {
                if (Character.isJavaIdentifierStart(character) || character == '['
                        || character == ']') {
                    return true;
                }
                return false;

            }
        }, defaultToken, true);

        // setNames must not be null, or this loop throws while the scanner is being built.
        for (String k : setNames) {
            rule.addWord(k, setToken);
        }

        // Rule order matters: operators are tried first, so a set name spelled like an operator
        // gets the keyword color.
        IRule[] rules = {
                keyWordRule, rule
        };

        this.setRules(rules);
    }

}
