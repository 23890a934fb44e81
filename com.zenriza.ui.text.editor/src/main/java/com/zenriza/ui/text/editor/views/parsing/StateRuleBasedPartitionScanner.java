/*
 * Partition scanner that keeps its predicate rules. Each time FastPartitioner rescans from a
 * partition start through setPartialRange, every rule implementing
 * StateRuleBasedScanner.IRuleWithState is reset first, so counts such as the XSL nesting level do
 * not carry over from an earlier scan.
 */
package com.zenriza.ui.text.editor.views.parsing;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

public class StateRuleBasedPartitionScanner extends RuleBasedPartitionScanner {

	private IPredicateRule[] rules;

	@Override
	public void setPredicateRules(IPredicateRule[] rules) {
		this.rules = rules;
		super.setPredicateRules(rules);
	}

	@Override
	public void setRange(IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
	}

	@Override
	public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {
		
		if (rules != null) {
			for (IPredicateRule r : rules) {
				if (r instanceof StateRuleBasedScanner.IRuleWithState) {
					((StateRuleBasedScanner.IRuleWithState) r).cleanupState();
				}
			}
		}
		super.setPartialRange(document, offset, length, contentType, partitionOffset);
	}

}
