package com.drarara.xdi.designer.core.services;

/**
 * The runtime the designer works with: the monitor connects to it and the runtime service runs deliveries on
 * it.
 */
public interface IEnvironmentConfiguration {

	/**
	 * @return the runtime chosen last, or null before any
	 */
	EngineConfiguration getEngineConfiguration();

	void setEngineConfiguration(EngineConfiguration conf);

	/**
	 * Where a runtime listens and how to log in to it.
	 */
	interface EngineConfiguration {

		String getHost();

		/** The port as text, e.g. "42000". */
		String getPort();

		/** Null when the runtime needs no login. */
		String getLogin();

		String getPassword();
	}
}
