package com.zenriza.osgihook.utils;

import org.eclipse.osgi.service.environment.EnvironmentInfo;

/**
 * Reads a designer setting from the framework environment (config.ini, then system properties).
 */
public final class TorrimexEnvironmentPropertyReader {

	private TorrimexEnvironmentPropertyReader() {
	}

	/**
	 * Returns the value of the key, or null when it is unset. Without environment information the
	 * system properties are read.
	 */
	public static String readProperty(String key, EnvironmentInfo info) {
		String value = info == null ? null : info.getProperty(key);
		return value != null ? value : System.getProperty(key);
	}

	/**
	 * Returns the value of the property, or null when it is unset (the default is not applied).
	 */
	public static String readProperty(JavaProps prop, EnvironmentInfo info) {
		return readProperty(prop.label(), info);
	}
}
