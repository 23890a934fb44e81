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
