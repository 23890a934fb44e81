package com.zenriza.ui.common.resource;

/**
 * IRuntime enable regrouping execution task to a runtime
 */
public interface IRuntime extends IResource {
	/**
	 * @return the runtime value
	 */
	ITorrimexRuntime getRuntime();
	/**
	 * get the status of Runtime
	 * @return the status
	 */
	int getStatus();
	/**
	 * get the full name of the Runtime
	 * @return the full name
	 */
	String getFullName();
}
