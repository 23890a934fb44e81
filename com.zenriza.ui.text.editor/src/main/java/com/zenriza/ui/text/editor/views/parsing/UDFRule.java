/*
 * Claims the name of a call to a registered user-defined function. evaluate copies the current UDF
 * list and reads one character at a time, dropping every UDF whose full name does not start with
 * the word so far and giving up once none remain. At '(' it keeps exact name matches, counts the
 * top-level arguments and returns a UDFToken for the first remaining UDF with that many
 * parameters. A shared synchronizer loads the list from the registry service and reloads it on
 * each batch event.
 */
package com.zenriza.ui.text.editor.views.parsing;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.UDF;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class UDFRule implements IRule {

	/**
	 * refreshUDF replaces the list contents while holding the list's lock, and evaluate copies the
	 * list under the same lock, so a reader never sees a half-refilled list.
	 */
	private static class UDFSynchronizer implements IRegistryService.IRegistryBatchEventListener {

		private List<UDF> udf = Collections.synchronizedList(new ArrayList<UDF>());

		UDFSynchronizer() {
			refreshUDF();
			IRegistryService.IRegistry<UDF> reg = E4InjectorHelper.getService(IRegistryService.class).getRegistry(UDF.class);

			reg.addRegistryBatchEventListener(this);
		}

		@Override
		public void handleBatchedEvent() {
			refreshUDF();
		}

		private void refreshUDF() {
			IRegistryService.IRegistry<UDF> reg = E4InjectorHelper.getService(IRegistryService.class).getRegistry(UDF.class);
			synchronized (udf) {
				udf.clear();
				udf.addAll(reg.getAll());
			}
		}

	}

	/**
	 * Built once when the class initialises, which also registers the listener; every UDFRule
	 * shares this list.
	 */
	private static final UDFSynchronizer synchronizer;
	static {
		synchronizer = new UDFSynchronizer();
	}


	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		StringBuilder word = new StringBuilder();
		int c = -1;

		List<UDF> matchingUDF = null;
		synchronized (synchronizer.udf) {
			matchingUDF = new ArrayList<>(synchronizer.udf);
		}

		while ((c = scanner.read()) != -1) {
			// At '(' only exact name matches survive; if none do, the word and the '(' are unread.
			if (c == '(') {
				Iterator<UDF> it = matchingUDF.iterator();
				while (it.hasNext()) {
					UDF u = it.next();
					if (!u.getFunctionFullName().equals(word.toString())) {
						it.remove();
					}
				}
				if (matchingUDF.isEmpty()) {
					for (int i = 0; i <= word.length(); i++) {
						scanner.unread();
					}
					return Token.UNDEFINED;
				}
				// read till )
				if (word.length() == 0) {
					scanner.unread();
					return Token.UNDEFINED;
				}

				int count = 0;
				int paramCount = 0;
				boolean stringOpened = false;
				Stack<Integer> stack = new Stack<>();
				// Counts top-level arguments. Text between single quotes is skipped, nested
				// parentheses are tracked on the stack, and only commas at depth zero add one. The
				// first non-blank character other than ')' counts the first argument. "f(a,
				// g(b,c), 'x,y')" gives 3 and "f( )" gives 0.
				while ((c = scanner.read()) != -1) {
					count++;

					if (stringOpened) {
						if (c == '\'') {
							stringOpened = false;
						}
						continue;
					}

					if (paramCount == 0 && (!Character.isWhitespace(c) && c != ')')) {
						paramCount++;
					}
					if (c == '(') {
						stack.push(c);
					} else if (c == ')') {
						if (stack.isEmpty()) {
							break;
						} else {
							stack.pop();
						}
					} else if (c == ',') {
						if (stack.isEmpty()) {
							paramCount++;
						}
					} else if (c == '\'') {
						stringOpened = true;
					}
				}

				if (c == ICharacterScanner.EOF) {
					count++;
				}

				// All argument characters and the '(' are given back, so on success only the name
				// is consumed and the arguments are left for other rules.
				for (int i = 0; i < count; i++) {
					scanner.unread();
				}
				scanner.unread();

				for (UDF u : matchingUDF) {
					if (u.getParameters().size() == paramCount) {
						return new UDFToken(u);
					}
				}
				for (int i = 0; i < word.length(); i++) {
					scanner.unread();
				}
				return Token.UNDEFINED;
			} else {
				word.append((char) c);

				Iterator<UDF> it = matchingUDF.iterator();
				while (it.hasNext()) {
					UDF u = it.next();
					if (word.length() <= u.getFunctionFullName().length()
							&& u.getFunctionFullName().startsWith(word.toString())) {
						// OK
					} else {
						it.remove();
					}
				}

				if (!matchingUDF.isEmpty()) {
					// OK
				} else {
					for (int i = 0; i < word.length(); i++) {
						scanner.unread();
					}
					return Token.UNDEFINED;
				}
			}
		}
		// EOF was reached while reading the name: the name and the EOF read are undone.
		for (int i = 0; i <= word.length(); i++) {
			scanner.unread();
		}
		return Token.UNDEFINED;
	}

	public interface IUDFToken extends IToken {
		public UDF getUDF();
	}

	private class UDFToken extends Token implements IUDFToken {

		UDF udf;

		public UDFToken(UDF udf) {
			super(new TextAttribute(ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.xmlTag")));
			this.udf = udf;
		}

		@Override
		public UDF getUDF() {
			return udf;
		}

	}

}
