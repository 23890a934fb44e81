package com.zenriza.ui.conf.custom.preference;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The runtime configuration settings: the workspace path of the egc file that lists the runtimes
 * ({@link #EGC_FILE}) and the commands that start and stop the local engine and the demo
 * databases (engineStartCommand[Linux], engineStopCommand[Linux], demoStartCommand[Linux],
 * demoStopCommand[Linux]). Values are read from the instance, configuration and default scopes
 * of the {@link #QUALIFIER} node, so a plugin_customization.ini can set them.
 */
public final class ConfPreferenceConstants {

	public static final String QUALIFIER = "com.zenriza.ui.conf.custom";

	/** Workspace path of the egc file, without leading slash ("project/file.egc"). */
	public static final String EGC_FILE = "egcFile";

	/** Used when no scope sets {@link #EGC_FILE}. */
	public static final String DEFAULT_EGC_FILE = "runtimes/runtimes.egc";

	private ConfPreferenceConstants() {
	}

	/**
	 * Returns the value of the key, or an empty string when unset ({@link #DEFAULT_EGC_FILE} for
	 * the egc file).
	 */
	public static String getString(String key) {
		String def = EGC_FILE.equals(key) ? DEFAULT_EGC_FILE : "";
		return Platform.getPreferencesService().getString(QUALIFIER, key, def, null);
	}

	/**
	 * Stores the value in the instance scope and saves it.
	 */
	public static void setString(String key, String value) {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(QUALIFIER);
		node.put(key, value);
		try {
			node.flush();
		} catch (BackingStoreException e) {
			Platform.getLog(ConfPreferenceConstants.class).error("Failed to save " + key, e);
		}
	}
}
