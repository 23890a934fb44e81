/*
 * Stand-in for the runtime engine's client API: the variables the engine writes for each action.
 */
package com.zenriza.engine.core.common;

public enum VariableType {
	CORE_RET_MESS, CORE_STACK_TRACE;

	public String getName() {
		return name();
	}
}
