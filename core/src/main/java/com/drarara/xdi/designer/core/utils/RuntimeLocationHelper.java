package com.drarara.xdi.designer.core.utils;

import java.io.File;

import org.eclipse.core.runtime.URIUtil;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Where the runtime commands (engine and demo database start/stop) are run from.
 */
public final class RuntimeLocationHelper {

	private RuntimeLocationHelper() {
	}

	/**
	 * Returns the installation folder of the designer (Eclipse home), or null when it is not known,
	 * in which case a command runs in the current folder.
	 */
	public static File getRuntimeLocation() {
		Location home = E4InjectorHelper.getService(Location.class, Location.ECLIPSE_HOME_FILTER);
		if (home == null || home.getURL() == null) {
			return null;
		}
		try {
			File dir = new File(URIUtil.toURI(home.getURL()));
			return dir.isDirectory() ? dir : null;
		} catch (Exception e) {
			return null;
		}
	}
}
