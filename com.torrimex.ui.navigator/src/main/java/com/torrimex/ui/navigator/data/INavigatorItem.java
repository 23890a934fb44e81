package com.torrimex.ui.navigator.data;

import com.zenriza.ui.common.resource.IResource;

/**
 * A navigator item the user can remove.
 */
public interface INavigatorItem extends IResource {

	/**
	 * Removes the item where it is kept, then from the navigator.
	 */
	void remove();
}
