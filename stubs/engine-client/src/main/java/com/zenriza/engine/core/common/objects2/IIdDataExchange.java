/*
 * Stand-in for the runtime engine's client API: one instance of a delivery step in a session.
 */
package com.zenriza.engine.core.common.objects2;

public interface IIdDataExchange {

	/** The instance (action) id. */
	String getId();

	/** Path of the instance, e.g. "Process/Step". */
	String getName();

	/** Id of the step in the process the delivery was made from. */
	String getSrcId();
}
