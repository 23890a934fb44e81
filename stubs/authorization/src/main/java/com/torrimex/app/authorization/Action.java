/*
 * Stand-in for the role/authorization service (no role server is part of this code): the actions
 * the designer asks AuthManager about.
 */
package com.torrimex.app.authorization;

/**
 * Actions a designer user may be granted.
 */
public enum Action {
	/** Browse the deliveries deployed on a runtime. */
	RUNTIME_DELIVERY_ACCESS,
	/** Browse and change the schedules of the deployed deliveries. */
	RUNTIME_DELIVERY_SCHEDULE_ACCESS,
	/** Choose a runtime other than the default one. */
	RUNTIME_SELECTION
}
