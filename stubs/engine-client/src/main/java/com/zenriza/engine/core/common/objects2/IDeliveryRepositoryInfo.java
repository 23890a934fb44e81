/*
 * Stand-in for the runtime engine's client API: a delivery repository of an engine.
 */
package com.zenriza.engine.core.common.objects2;

public interface IDeliveryRepositoryInfo {

	/** Null for the default repository of an engine that has no named ones. */
	String getName();

	/** Folder of the repository, as given to the delivery calls. */
	String getDirName();

	String getType();

	Boolean isDefault();

	Boolean isWebservice();
}
