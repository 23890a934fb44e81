/*
 * Supplies content-assist proposals drawn from a keyword collection given at construction.
 * computeCompletionProposals looks at the document text up to the caret. If the last character is
 * not a space, parenthesis or newline, the text back to the nearest such separator becomes a
 * prefix, and every keyword that starts with it, ignoring case, is offered as a replacement for
 * that prefix. Otherwise every keyword is offered for insertion at the caret. No context
 * information is produced, and one set of activation characters serves both proposals and context
 * information.
 */
package com.zenriza.ui.text.editor.views.parsing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class EnsemblistCompletionProcessor implements IContentAssistProcessor {

    /**
     * Returned as the context-information result, so callers get an empty array rather than null.
     */
    private final IContextInformation[] NO_CONTEXTS = new IContextInformation[0];
    /**
     * Typing any of these characters lets the assistant open proposals automatically; the same
     * array is also returned as the context-information activation set.
     */
    private final char[] PROPOSAL_ACTIVATION_CHARS = new char[] {
            'u', 'U', 'm', 'M', 'I', 'i', '['
    };

    private ICompletionProposal[] NO_COMPLETIONS = new ICompletionProposal[0];

    /**
     * Keywords offered as proposals. Only the reference is stored, so later changes to the
     * caller's collection show up in later proposals. It may be null, and then
     * computeCompletionProposals returns null.
     */
    private Collection<String> keyWords;


    public EnsemblistCompletionProcessor(Collection<String> keyWords) {
        this.keyWords = keyWords;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals
     * (org.eclipse.jface.text.ITextViewer, int)
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        // With no keyword collection, null is returned instead of an empty array.
        if (keyWords == null) {
            return null;
        }
        String text = viewer.getDocument().get();
        // Only the text before the caret matters here; substring throws if the offset is past the
        // end of the document.
        String string = text.substring(0, offset);

        // With the caret at the start of the document there is nothing to look back at, so no
        // proposals are made.
        if (string.equals("")) {
            return NO_COMPLETIONS;
        }

        List<ICompletionProposal> propList = new ArrayList<ICompletionProposal>();

        // look back to see if we are in a word
        int length = string.length();
        if (length < 1) {
            return NO_COMPLETIONS;
        }

        // A last character that is not a separator means the caret sits at the end of a partial
        // word, so keywords are filtered by that word. After a separator, every keyword is offered
        // unfiltered.
        if (string.charAt(length - 1) != ' ' && string.charAt(length - 1) != '('
                && string.charAt(length - 1) != ')' && string.charAt(length - 1) != '\n') {

            // Spaces, parentheses and newlines all count as word boundaries; the nearest one
            // before the caret starts the prefix.
            int lastSeparatorIndex = Math.max(Math.max(string.lastIndexOf(' '), string.lastIndexOf('\n')),
                    Math.max(string.lastIndexOf(')'), string.lastIndexOf('(')));

            // When no separator exists at all, the whole text before the caret is the prefix.
            String prefix = new String(string);

            if (lastSeparatorIndex != -1) {
                // Example: text "A Uni" with offset 5 has its last separator, a space, at index 1,
                // so the prefix is "Uni".
                prefix = string.substring(lastSeparatorIndex + 1);
            }

            for (String s : keyWords) {
                if (s.toLowerCase().startsWith(prefix.toLowerCase())) {
                    // The replacement starts prefix.length() before the caret and covers the
                    // prefix, and the cursor lands after the inserted word. For "Uni" at offset 5
                    // and the keyword "Union", characters 2 to 5 are replaced and the cursor ends
                    // at 2 + 5 = 7.
                    propList.add(new CompletionProposal(s, offset - prefix.length(), prefix.length(),
                            s.length()));
                }
            }
        } else {
            for (String s : keyWords) {
                // A zero-length replacement at the caret inserts the keyword without removing any
                // text.
                propList.add(new CompletionProposal(s, offset, 0, s.length()));
            }

        }

        // Proposals keep the iteration order of the keyword collection.
        return propList.toArray(new ICompletionProposal[propList.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org
     * .eclipse.jface.text.ITextViewer, int)
     */
    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        // Context information is never offered, whatever the caret position.
        return NO_CONTEXTS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters
     * ()
     */
    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return PROPOSAL_ACTIVATION_CHARS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters
     * ()
     */
    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return PROPOSAL_ACTIVATION_CHARS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
     */
    @Override
    public String getErrorMessage() {
        // Null reports that there is no error message.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
     */
    @Override
    public IContextInformationValidator getContextInformationValidator() {
        // No validator is supplied, which fits with no context information being produced.
        return null;
    }

}
