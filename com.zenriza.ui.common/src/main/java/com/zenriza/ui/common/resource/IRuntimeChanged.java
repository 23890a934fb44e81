package com.zenriza.ui.common.resource;

/**
 * IRuntimeChanged is IRuntime for notification
 */
public interface IRuntimeChanged extends IResourceChanged {
	/**
	 * get the status of Runtime
	 * @return the status
	 */
	int getStatus();
}
