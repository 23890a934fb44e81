/*
 * Base class for background jobs that use the workspace root as their scheduling rule, so they
 * never run alongside other jobs holding that rule.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;

public abstract class IndyJob extends Job {

	public IndyJob(String name) {
		super(name);
		setRule(ResourcesPlugin.getWorkspace().getRoot());
	}
}
