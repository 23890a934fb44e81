/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.core.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Names the plug-in whose preference store gives a diagram its appearance defaults.
 */
public class PreferencesHint {

	public static final PreferencesHint USE_DEFAULTS = new PreferencesHint(""); //$NON-NLS-1$

	private final String id;

	private IPreferenceStore store;

	public PreferencesHint(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public synchronized IPreferenceStore getPreferenceStore() {
		if (store == null) {
			store = new ScopedPreferenceStore(InstanceScope.INSTANCE, id);
		}
		return store;
	}
}
