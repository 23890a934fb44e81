/*
 * Finds the word before the cursor, then either completes a child of a named item (when the word
 * has a dot) or a top-level item or keyword. Every proposal replaces only the typed part after the
 * last dot, and typing '.' opens the list on its own.
 */
package com.zenriza.ui.sql.editors.configuration;

import com.zenriza.ui.sql.ISQLDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Proposes what completes the word before the cursor: the dictionary's items and keywords whose
 * label starts with it (whatever the case); after <code>item.</code>, the item's children.
 */
public class SQLCompletionProcessor implements IContentAssistProcessor {

	private final ISQLDictionary sqlDictionary;

	public SQLCompletionProcessor(ISQLDictionary dictionary) {
		this.sqlDictionary = dictionary;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		int start = offset;
		try {
			// Walks back over letters, digits, '_', '.', ':' and '{', so a qualified word stays
			// whole: for "SELECT t.co" with the cursor at the end, start stops at 't' and the
			// prefix is "t.co".
			while (start > 0 && isPrefixPart(document.getChar(start - 1))) {
				start--;
			}
			String prefix = document.get(start, offset - start);
			List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			// The last dot splits the prefix: "t.co" looks up the parent "t" and filters its
			// children by "co". For "a.b.c" the parent looked up is "a.b", which SQLDictionary
			// finds only if a top-level item carries that exact label or data.
			int dot = prefix.lastIndexOf('.');
			if (dot >= 0) {
				ISQLDictionary.Item parent = sqlDictionary.getItem(prefix.substring(0, dot));
				if (parent != null) {
					addItems(proposals, parent.getChildren(), prefix.substring(dot + 1), offset);
				}
			} else {
				// Items are added before keywords, so they come first in the list; an empty prefix
				// matches every item and keyword.
				addItems(proposals, sqlDictionary.getItems(), prefix, offset);
				for (String keyword : sqlDictionary.getKeywords()) {
					if (startsWith(keyword, prefix)) {
						proposals.add(proposal(keyword, prefix, offset));
					}
				}
			}
			return proposals.toArray(new ICompletionProposal[proposals.size()]);
		} catch (BadLocationException e) {
			// An offset outside the document gives no proposals rather than an error.
			return new ICompletionProposal[0];
		}
	}

	private void addItems(List<ICompletionProposal> proposals, List<ISQLDictionary.Item> items, String prefix,
			int offset) {
		for (ISQLDictionary.Item item : items) {
			if (startsWith(item.getLabel(), prefix)) {
				proposals.add(proposal(item.getLabel(), prefix, offset));
			}
		}
	}

	private static ICompletionProposal proposal(String text, String prefix, int offset) {
		// Replaces the typed prefix and puts the cursor after the inserted text: prefix "co" at
		// offset 11 replaces offsets 9 to 11 with "column" and leaves the cursor at 15. After a
		// dot only the part after the dot is passed, so "t." is kept.
		return new CompletionProposal(text, offset - prefix.length(), prefix.length(), text.length());
	}

	private static boolean startsWith(String label, String prefix) {
		// Both sides are lower-cased with Locale.ROOT, so "SEL" matches "select"; an item with a
		// null label is never proposed.
		return label != null && label.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
	}

	private static boolean isPrefixPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == ':' || c == '{';
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		// '.' opens the proposals as soon as it is typed, so the children of "t" appear right
		// after "t.".
		return new char[] { '.' };
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
