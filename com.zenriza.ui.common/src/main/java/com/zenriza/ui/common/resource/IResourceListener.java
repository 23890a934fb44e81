package com.zenriza.ui.common.resource;

/**
 * IResourceListener; To receive notification of resources changes.
 */
public interface IResourceListener {
	/**
	 * this method will be called when a resource is changed
	 */
	void resourceChanged(IResourceChanged resource);
	/**
	 * this method will be called when a resource is removed
	 */
	void resourceRemoved(IResource resource);
	/**
	 * this method will be called when a resource is added
	 */
	void resourceAdded(IResource resource);
	/**
	 * this method will be called when a resource is moved
	 */
	void resourceMoved(IResource resource);
}
