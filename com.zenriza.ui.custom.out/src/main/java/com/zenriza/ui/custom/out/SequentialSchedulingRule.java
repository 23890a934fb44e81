package com.zenriza.ui.custom.out;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Jobs scheduled with the same instance run one after the other.
 */
public class SequentialSchedulingRule implements ISchedulingRule {

	@Override
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this;
	}
}
