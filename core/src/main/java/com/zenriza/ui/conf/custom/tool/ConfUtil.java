package com.zenriza.ui.conf.custom.tool;

import org.eclipse.emf.common.util.URI;

import com.zenriza.ui.conf.custom.preference.ConfPreferenceConstants;

/**
 * Locates the egc file that lists the runtimes.
 */
public final class ConfUtil {

	private ConfUtil() {
	}

	/**
	 * The workspace path of the egc file as a relative URI, e.g. "runtimes/runtimes.egc".
	 */
	public static URI getEgcURI() {
		return URI.createURI(stripLeadingSlashes(ConfPreferenceConstants.getString(ConfPreferenceConstants.EGC_FILE)));
	}

	/**
	 * The platform resource URI of the egc file, e.g. "platform:/resource/runtimes/runtimes.egc".
	 */
	public static URI getPlatformEgcURI() {
		return URI.createPlatformResourceURI(getEgcURI().toString(), false);
	}

	private static String stripLeadingSlashes(String path) {
		int i = 0;
		while (i < path.length() && path.charAt(i) == '/') {
			i++;
		}
		return path.substring(i);
	}
}
