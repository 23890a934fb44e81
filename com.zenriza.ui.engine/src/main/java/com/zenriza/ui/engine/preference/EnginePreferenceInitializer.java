/*
 * Registers default values for the engine preferences in the Activator's preference store when the
 * preference system asks for defaults.
 */
package com.zenriza.ui.engine.preference;

import com.zenriza.ui.engine.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class EnginePreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {

		IPreferenceStore store = getPreferenceStore();

		// Both refresh keys default to the same value, 1500, so quick and normal refresh start out
		// identical.
		store.setDefault(EnginePreferenceConstants.P_QUICK_REFRESH, 1500);
		store.setDefault(EnginePreferenceConstants.P_NORMAL_REFRESH, 1500);
		store.setDefault(EnginePreferenceConstants.P_FILTER_NB_SESSION, 10);
		store.setDefault(EnginePreferenceConstants.P_FILTER_MY_SESSION, true);
		store.setDefault(EnginePreferenceConstants.P_FILTER_CURRENT_ENGINE, false);
		store.setDefault(EnginePreferenceConstants.P_AUTO_REFRESH_MAX_TEXT_SIZE, 5000);
		store.setDefault(EnginePreferenceConstants.P_RUNTIME_SO_TIMEOUT, 60000);
		store.setDefault(EnginePreferenceConstants.P_RUNTIME_REFRESH_DIAGRAM, true);
	}

	/**
	 * Overriding this changes which store receives every default set above.
	 */
	protected IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}
}
