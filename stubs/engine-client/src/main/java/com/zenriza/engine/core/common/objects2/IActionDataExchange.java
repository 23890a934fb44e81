/*
 * Stand-in for the runtime engine's client API: an action (a step instance) of a session.
 */
package com.zenriza.engine.core.common.objects2;

public interface IActionDataExchange {

	String getId();

	/** Path of the action, e.g. "Process/Step". */
	String getName();

	/** See the ACTION_* codes of the monitor: 0 never executed, 2 running, 1 executed, -1 with errors, -2 killed. */
	int getState();
}
