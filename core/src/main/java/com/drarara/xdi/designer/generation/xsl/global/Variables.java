package com.drarara.xdi.designer.generation.xsl.global;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Global variables of a generation run: runtime options that are not Ant options. They are
 * cleared at the start of each run, filled by the run's initializer and handed to the build file
 * as properties.
 */
public final class Variables {

	private static final Map<String, String> PROPERTIES = new ConcurrentHashMap<>();

	private Variables() {
	}

	public static Map<String, String> getProperties() {
		return PROPERTIES;
	}
}
