/*
 * A scanner rule that matches "${name}$" and returns a shared token carrying the parameter color.
 * Names may hold identifier characters, '~', '.' and '/', and may be empty, so "${}$" also
 * matches. For example, "${a.b}$" reads '$', '{', 'a', '.', 'b', stops at '}', then reads '$' and
 * matches. On any mismatch it unreads every character read.
 */
package com.zenriza.ui.text.editor.views.parsing;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class ParameterRule implements IRule {

    public static final Token token =
            new Token(new TextAttribute(
                    ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.parameter")));

    public IToken evaluate(ICharacterScanner scanner) {

        int count = 0;
        int c = scanner.read();
        count++;
        if (c == '$') {
            c = scanner.read();
            count++;
            if (c == '{') {

                do {
                    c = scanner.read();
                    count++;

                    // The first character not allowed in a name ends the loop; a match follows
                    // only if that character is '}' and the next one is '$'.
                    if (!(Character.isJavaIdentifierPart(c) || c == '~' || c == '.' || c == '/')) {
                        break;
                    }
                } while (c != ICharacterScanner.EOF);

                if (c == '}') {
                    c = scanner.read();
                    count++;
                    if (c == '$') {
                        return token;
                    }

                }
            }
        }

        // count includes every read, even an end-of-input read, so the scanner is restored
        // exactly.
        for (int i = 0; i < count; i++) {
            scanner.unread();
        }
        return Token.UNDEFINED;
    }

}
