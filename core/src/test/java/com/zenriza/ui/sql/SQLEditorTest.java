/*
 * Exercises the SQL editor's scanner and completion processor without a running editor. The
 * scanner test maps each token's trimmed text to its token and compares the tokens. The completion
 * test builds a dictionary of items with children and asks for proposals at the end of a text
 * through a proxy viewer. Each proposal is applied to a fresh document, and the resulting texts
 * are compared.
 */
package com.zenriza.ui.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.ui.sql.editors.configuration.SQLCodeScanner;
import com.zenriza.ui.sql.editors.configuration.SQLCompletionProcessor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IToken;
import org.junit.jupiter.api.Test;

class SQLEditorTest {

	/**
	 * The statement holds keywords, a word starting with a keyword, a line comment, and a quoted
	 * string equal to a keyword, so that each case can be told apart.
	 */
	private static final String STATEMENT = "SELECT name, selected FROM customer -- all\nWHERE city = 'from'";

	/** Token of each word or quoted text of the document. */
	private static Map<String, IToken> scan(IDocument document) {
		SQLCodeScanner scanner = new SQLCodeScanner(new SQLDictionary());
		scanner.setRange(document, 0, document.getLength());
		Map<String, IToken> tokens = new HashMap<String, IToken>();
		// The loop stops at the EOF token, and a later token with the same trimmed text replaces
		// the earlier one in the map.
		for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken()) {
			String text = document.get().substring(scanner.getTokenOffset(),
					scanner.getTokenOffset() + scanner.getTokenLength());
			// Trimming sends whitespace tokens to the empty key and leaves the words under their
			// own text.
			tokens.put(text.trim(), token);
		}
		return tokens;
	}

	@Test
	void scannerTellsKeywordsFromWordsStringsAndComments() {
		Map<String, IToken> tokens = scan(new Document(STATEMENT));
		IToken keyword = tokens.get("SELECT");
		assertEquals(keyword, tokens.get("FROM"));
		assertEquals(keyword, tokens.get("WHERE"));
		// a keyword inside a longer word, in a string or in a comment is no keyword
		assertNotEquals(keyword, tokens.get("selected"));
		assertEquals(tokens.get("name"), tokens.get("selected"));
		// requireNonNull makes the test fail when the quoted text was not scanned as one token,
		// instead of comparing against null.
		assertNotEquals(keyword, Objects.requireNonNull(tokens.get("'from'")));
		assertNotEquals(keyword, Objects.requireNonNull(tokens.get("-- all")));
	}

	/** The document after each proposal made at its end is applied. */
	private static List<String> propose(ISQLDictionary dictionary, String text) {
		// The dynamic proxy answers getDocument with a document of the text and returns null from
		// every other method.
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(),
				new Class<?>[] { ITextViewer.class },
				(proxy, method, args) -> method.getName().equals("getDocument") ? new Document(text) : null);
		List<String> results = new ArrayList<String>();
		for (ICompletionProposal proposal : new SQLCompletionProcessor(dictionary).computeCompletionProposals(viewer,
				text.length())) {
			// Each proposal gets its own fresh document, so the results do not build on one
			// another.
			IDocument document = new Document(text);
			proposal.apply(document);
			results.add(document.get());
		}
		return results;
	}

	private static ISQLDictionary.Item item(String label, ISQLDictionary.Item... children) {
		return new ISQLDictionary.Item() {
			public String getLabel() {
				return label;
			}

			public List<ISQLDictionary.Item> getChildren() {
				// A new list is returned on each call, so a caller may change it without affecting
				// the item.
				return new ArrayList<ISQLDictionary.Item>(Arrays.asList(children));
			}

			public Object getData() {
				return label;
			}
		};
	}

	@Test
	void completionProposesItemsKeywordsAndChildren() {
		SQLDictionary dictionary = new SQLDictionary();
		dictionary.addItem(item("CUSTOMER", item("CITY"), item("NAME")));
		dictionary.addItem(item("COUNT"));
		// The prefix cus matches CUSTOMER despite the case difference and is replaced by the
		// label.
		assertEquals(List.of("SELECT * FROM CUSTOMER"), propose(dictionary, "SELECT * FROM cus"));
		List<String> co = propose(dictionary, "SELECT co");
		// Keywords starting with co are offered along with the dictionary items, and containsAll
		// allows further proposals.
		assertTrue(co.containsAll(List.of("SELECT COUNT", "SELECT COLUMN", "SELECT COMMIT")), co::toString);
		// The word before the dot selects the item without regard to case, and its children are
		// proposed; the typed qualifier is kept as written.
		assertEquals(List.of("SELECT customer.NAME"), propose(dictionary, "SELECT customer.n"));
		// An unknown qualifier gives no proposals.
		assertEquals(Collections.emptyList(), propose(dictionary, "SELECT other.n"));
	}
}
