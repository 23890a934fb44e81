package com.zenriza.ui.custom.out;

/**
 * For components whose refresh can run either synchronously or asynchronously.
 */
public interface IAsynchDisplayable {

	/**
	 * Indicates if the component refresh should be realised asynchronously
	 * @param async 
	 */
	void setAsynch(boolean async);
}
