/*
 * Supplies content-assist proposals for bindable parameter names written as :{name}. The
 * constructor sorts the names once, so proposals come out in alphabetical order. Each request
 * looks only at the text before the caret: right after ":{" every name is offered, and after a
 * partial name following the last ':' only names that start with it, ignoring case.
 */
package com.zenriza.ui.text.editor.views.parsing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class BindableCompletionProcessor implements IContentAssistProcessor {
	private final IContextInformation[] NO_CONTEXTS = new IContextInformation[0];
	/**
	 * Typing ':' or '{' triggers assist automatically; the same array also serves as the
	 * context-information triggers.
	 */
	private final char[] PROPOSAL_ACTIVATION_CHARS = new char[] {':','{'};
	private ICompletionProposal[] NO_COMPLETIONS = new ICompletionProposal[0];
	
	private List<String> bindableParameters;
	
	
	public BindableCompletionProcessor(List<String> bindableParameters) {
		this.bindableParameters = bindableParameters;
		// Sorts the caller's list in place, so the caller sees the new order too.
		Collections.sort(bindableParameters);
	}
	
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int offset) {
		// With no names, returns null rather than the empty array used below.
		if (bindableParameters == null || bindableParameters.isEmpty()) {
			return null;
		}
		String text = viewer.getDocument().get();
		String string = text.substring(0,offset);
        if (string.equals("")) { //$NON-NLS-1$
			return NO_COMPLETIONS;
		}
		List<ICompletionProposal> propList = new ArrayList<ICompletionProposal>();
		int length = string.length();
		if (length < 1)return NO_COMPLETIONS;
		// Example: "a:{" before the caret offers every name, inserted at the caret with nothing
		// replaced and the cursor after the name.
		if (string.charAt(length - 1) == '{') {
			if (length - 2 >= 0 && string.charAt(length - 2) == ':') {
				for (String s : bindableParameters) {
					propList.add(new CompletionProposal(s, offset, 0, s.length()));
				}
			}
			
		} else {
			int colonIndex = string.lastIndexOf(":"); 
			if (colonIndex != -1) {
				String paramString = null;
				// Only a '{' directly after the last ':' starts a name; any other text after that
				// colon yields no proposals.
				if (colonIndex + 1 < string.length()  && string.charAt(colonIndex + 1) == '{') {
					int endIndex = string.substring(colonIndex + 1).indexOf("}"); 
					if (endIndex == -1) {
						// Example: "x:{cu" gives colonIndex 1 with no '}' after it, so the typed
						// prefix is "cu".
						paramString = string.substring(colonIndex + 2);	
					} else {
						// endIndex is relative to the text following the ':'
						paramString = string.substring(colonIndex + 2, colonIndex + 1 + endIndex);
					}
					if (paramString != null) {
						for (String s : bindableParameters) {
							if (s.toLowerCase().startsWith(paramString.toLowerCase())) {
								// Inserts only the missing tail, e.g. "stomer" for "customer"
								// after "cu", while the full name is displayed; the typed prefix
								// keeps its own case.
								propList.add(new CompletionProposal(s.substring(paramString.length()), offset, 0, s.length() - paramString.length(), null, s, null, null));
							}
						}
					}
				}
			}
		}
		return propList.toArray(new ICompletionProposal[propList.size()]);
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int offset) {
		return NO_CONTEXTS;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return PROPOSAL_ACTIVATION_CHARS;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return PROPOSAL_ACTIVATION_CHARS;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

}
