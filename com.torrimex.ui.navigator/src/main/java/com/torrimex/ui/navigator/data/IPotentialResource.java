package com.torrimex.ui.navigator.data;

import com.zenriza.ui.common.resource.IResource;

/**
 * A navigator node found on a runtime, made into a resource only when the tree does not hold it yet.
 */
public interface IPotentialResource {

	/**
	 * @return the name of the node
	 */
	String getName();

	/**
	 * @return the unique id the node would have
	 */
	String getId();

	/**
	 * @return a new resource for the node
	 */
	IResource createResource();
}
