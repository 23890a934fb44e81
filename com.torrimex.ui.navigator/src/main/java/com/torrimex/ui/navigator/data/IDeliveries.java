package com.torrimex.ui.navigator.data;

/**
 * A delivery deployed on a runtime.
 */
public interface IDeliveries extends INavigatorItem {

	/**
	 * @return the folder of the delivery's repository, as given to the engine
	 */
	String getRepoDir();
}
