/*
 * Stand-in for the runtime engine's client API: a variable of a session or an action.
 */
package com.zenriza.engine.core.common.objects2;

public interface IVariable {

	/** Full name, e.g. "Process/Step/CORE_NB_ITEMS". */
	String getName();

	String getValue();

	String getType();

	void setName(String name);

	/** The value as the engine wrote it, before any accumulation. */
	String getSource();

	/** The running total of a cumulative variable, or null. */
	Object getCumulativeValue();
}
