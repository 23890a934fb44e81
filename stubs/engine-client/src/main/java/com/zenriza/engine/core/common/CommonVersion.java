/*
 * Stand-in for the runtime engine's client API: the API version of this client, which an engine of the same
 * version reports from getApiVersion.
 */
package com.zenriza.engine.core.common;

public class CommonVersion {

	public static final String VERSION = "s21.0.0";

	public static String getVersion() {
		return VERSION;
	}
}
