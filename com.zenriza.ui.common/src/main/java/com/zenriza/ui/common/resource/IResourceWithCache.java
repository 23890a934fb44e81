package com.zenriza.ui.common.resource;

/**
 * IResourceWithCache.
 */
public interface IResourceWithCache {
	/**
	 * Refresh cached resources. 
	 */
	void refreshCache();
}
