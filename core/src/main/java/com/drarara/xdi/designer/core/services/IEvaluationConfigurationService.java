package com.drarara.xdi.designer.core.services;

/**
 * The evaluation configuration (set of variable values, e.g. "dev" or "prod") the designer and its
 * runtimes currently use.
 */
public interface IEvaluationConfigurationService {

	/** The current configuration name, or null when none is chosen. */
	String getCurrentConfigurationName();

	/**
	 * Makes the name current. Listeners are told only when the name changes and notify is true.
	 */
	void setCurrentConfigurationName(String name, boolean notify);

	void addListener(IConfigurationChangeListener listener);

	void removeListener(IConfigurationChangeListener listener);

	/**
	 * Told when the current configuration changes.
	 */
	public interface IConfigurationChangeListener {

		void configurationChanged(String oldConfName, String newConfName);
	}
}
