package com.zenriza.osgihook.utils;

/**
 * Designer settings read from the environment (config.ini or -D system properties), with their
 * defaults.
 */
public enum JavaProps {

	/** Folder the built deliveries are written to; a relative path is taken from the installation folder. */
	BUILD_DELIVERY_FOLDER("xdi.designer.build.delivery.folder", "deliveries");

	private final String label;

	private final String defaultValue;

	JavaProps(String label, String defaultValue) {
		this.label = label;
		this.defaultValue = defaultValue;
	}

	/**
	 * The property key.
	 */
	public String label() {
		return label;
	}

	public String getDefault() {
		return defaultValue;
	}
}
