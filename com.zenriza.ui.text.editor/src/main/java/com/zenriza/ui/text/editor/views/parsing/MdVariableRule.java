/*
 * A scanner rule that matches "%{name}%" and returns a shared token carrying the variable color.
 * After "%{" it reads identifier characters, '%', '}' and ':', collecting the name up to the first
 * '}'. It stops at end of input, at any other character, or at a '%' read while a close bracket is
 * pending. On failure it unreads every character it read, so the scanner stands where it started
 * and other rules can try.
 */
package com.zenriza.ui.text.editor.views.parsing;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class MdVariableRule implements IRule {

    /**
     * Shared by all instances; its color is looked up once, when the class loads.
     */
    public static Token token = new Token(new TextAttribute(ColorHelper
            .getColor("com.zenriza.ui.text.editor.preferences.color.variable")));



    public IToken evaluate(ICharacterScanner scanner) {

        int count = 0;
        int c = scanner.read();
        count++;
        if (c == '%') {
            c = scanner.read();
            count++;
            if (c == '{') {
                boolean hasCloseBracket = false;
                StringBuffer variableName = new StringBuffer();
                do {
                    c = scanner.read();
                    count++;

                    // Any other character ends the scan without a match.
                    if (!(Character.isJavaIdentifierPart(c) || c == '%' || c == '}' || c == ':')) {
                        break;
                    }

                    if (!hasCloseBracket) {
                        if (c != '%') {
                            // A '}' ends the name. A '%' before that leaves the flag alone and is
                            // kept as part of the name.
                            hasCloseBracket = (c == '}');
                        }
                        if (!hasCloseBracket) {
                            variableName.append((char) c);
                        }
                    } else {
                        // After a '}', any character other than '%' or '}' clears the flag and is
                        // left out of the name, so scanning continues until a later '}' followed
                        // by '%'.
                        if (c != '%') {
                            hasCloseBracket = (c == '}');
                        }
                    }
                } while (c != ICharacterScanner.EOF && !(c == '%' && hasCloseBracket));

                // Example: "%{a}%" reads '%', '{', 'a', '}', '%', giving the name "a" with count
                // 5.
                if (c == '%' && hasCloseBracket) {

                    if (known(variableName.toString())) {
                        return token;
                    }
                }
            }
        }

        // Unreads exactly as many characters as were read, including an end-of-input read.
        for (int i = 0; i < count; i++) {
            scanner.unread();
        }
        return Token.UNDEFINED;
    }


    /**
     * Returns true here, so every well-formed block is colored; subclasses may override it to
     * filter names.
     */
    public boolean known(String varName) {
        return true;
    }

}
