package com.zenriza.ui.common.resource;

/**
 * An IStatusResource.
 */
public interface IStatusResource {
	
	/**
	 * Synchronize status of the corresponding nodes from the tree.
	 */
	void synchronizeStatus();
}
