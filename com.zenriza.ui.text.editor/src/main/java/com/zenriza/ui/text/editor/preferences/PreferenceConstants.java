/*
 * Holds the preference-store keys for the editor's syntax colours: PreferenceInitializer sets
 * their defaults, PreferencePage edits them and ColorHelper.getColor reads them.
 */
package com.zenriza.ui.text.editor.preferences;

public class PreferenceConstants {

    /**
     * Shared prefix of the keys below, so a colour key has the form prefix + ".color." + name,
     * e.g. com.zenriza.ui.text.editor.preferences.color.binding.
     */
    private static final String P_PATH = "com.zenriza.ui.text.editor.preferences";

    public static final String P_XML_ATTRIBUTE = P_PATH + ".color.xmlAttribute";

    public static final String P_XPATH_DELIMITER = P_PATH + ".color.xpathDelimiter";

    public static final String P_STRING = P_PATH + ".color.xpathString";

    public static final String P_SCRIPTING_DELIMITER = P_PATH + ".color.scriptingDelimiter";

    public static final String P_BINDING = P_PATH + ".color.binding";

    public static final String P_VARIABLE = P_PATH + ".color.variable";

    public static final String P_PARAMETER = P_PATH + ".color.parameter";

    public static final String P_KEYWORD = P_PATH + ".color.keyword";

    public static final String P_ENSEMBLIST_SET = P_PATH + ".color.ensemblist";

    public static final String P_XML_TAG = P_PATH + ".color.xmlTag";

    public static final String P_XSL_DELIMITER = P_PATH + ".color.xslDelimiter";

    public static final String P_SQL_COLOR_KEYWORD = P_PATH + ".color.sqlKeyword";
}
