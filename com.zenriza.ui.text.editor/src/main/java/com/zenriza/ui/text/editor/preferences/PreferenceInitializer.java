/*
 * Registers default RGB values for the editor's colour preferences, taken from the ColorHelper
 * constants. A key the user never set then still has a colour for ColorHelper.getColor to read.
 * Some keys map to constants with other names, such as P_VARIABLE to MD_VARIABLE and P_STRING to
 * XPATH_STRING.
 */
package com.zenriza.ui.text.editor.preferences;

import com.zenriza.ui.text.editor.Activator;
import com.zenriza.ui.text.editor.views.parsing.ColorHelper;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

    /**
     * Sets defaults only, so colours the user has saved on the preference page still take
     * precedence.
     */
    public void initializeDefaultPreferences() {
        IPreferenceStore store = getPreferenceStore();
        PreferenceConverter.setDefault(store, PreferenceConstants.P_BINDING, ColorHelper.BINDING);
        PreferenceConverter
                .setDefault(store, PreferenceConstants.P_ENSEMBLIST_SET, ColorHelper.ENSEMBLIST_SET);
        PreferenceConverter.setDefault(store, PreferenceConstants.P_KEYWORD, ColorHelper.KEYWORD);
        PreferenceConverter.setDefault(store, PreferenceConstants.P_VARIABLE, ColorHelper.MD_VARIABLE);
        PreferenceConverter.setDefault(store, PreferenceConstants.P_PARAMETER, ColorHelper.PARAMETER);
        PreferenceConverter.setDefault(store, PreferenceConstants.P_SCRIPTING_DELIMITER, ColorHelper.SCRIPTING_DELIMITER);
        PreferenceConverter.setDefault(store, PreferenceConstants.P_XML_ATTRIBUTE, ColorHelper.XML_ATTRIBUTE);
        PreferenceConverter.setDefault(store, PreferenceConstants.P_XML_TAG, ColorHelper.XML_TAG);
        PreferenceConverter.setDefault(store, PreferenceConstants.P_XPATH_DELIMITER, ColorHelper.XPATH_DELIMITER);
        PreferenceConverter.setDefault(store, PreferenceConstants.P_STRING, ColorHelper.XPATH_STRING);
        PreferenceConverter.setDefault(store, PreferenceConstants.P_XSL_DELIMITER, ColorHelper.XSL_DELIMITER);
    }

    /**
     * Returns the plug-in activator's store, the same store PreferencePage and ColorHelper use;
     * being protected, a subclass may override it.
     */
    protected IPreferenceStore getPreferenceStore() {
        return Activator.getDefault().getPreferenceStore();
    }
}
