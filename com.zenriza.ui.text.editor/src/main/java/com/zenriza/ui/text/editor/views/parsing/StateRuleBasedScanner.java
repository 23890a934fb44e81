/*
 * Token scanner that remembers its rules. Each time setRange starts a new range, it calls
 * cleanupState on every rule implementing IRuleWithState, so state such as XMLRule2's element
 * stack starts empty.
 */
package com.zenriza.ui.text.editor.views.parsing;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;

public class StateRuleBasedScanner extends RuleBasedScanner {

	private IRule[] rules;

	@Override
	public void setRules(IRule[] rules) {
		this.rules = rules;
		super.setRules(rules);
	}

	@Override
	public void setRange(IDocument document, int offset, int length) {
		if (rules != null) {
			for (IRule r : rules) {
				if (r instanceof IRuleWithState) {
					((IRuleWithState) r).cleanupState();
				}
			}
		}
		super.setRange(document, offset, length);
	}

	public interface IRuleWithState {
		void cleanupState();
	}

}
