package com.zenriza.ui.build.preference;

import com.zenriza.ui.build.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * class in charge to initialize the default values of the build managment preferences
 *
 */

public class DeliveryPreferenceInitializer extends AbstractPreferenceInitializer {

  public DeliveryPreferenceInitializer() {
    super();
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
   */
  @Override
  public void initializeDefaultPreferences() {
    IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    // Keys must match the editor names in DeliveryPreferencePage exactly. Default 2 selects that
    // page's second radio row, which stores "2".
    store.setDefault("outputLevel", //$NON-NLS-1$
                     2);
    store.setDefault("scriptError", false); //$NON-NLS-1$
    store.setDefault("variableError", false); //$NON-NLS-1$
    // The key is spelled "defaultScriptin", matching the page's editor.
    store.setDefault("defaultScriptin", //$NON-NLS-1$
                     "rhino"); //$NON-NLS-1$
    store.setDefault("package.generation.includeSources", false); //$NON-NLS-1$
  }

}
