/*
 * Loads localized UI strings: the static initializer has NLS fill each public static String field
 * from the messages bundle, matching each bundle key to the field of the same name, so the fields
 * hold text from the first use of the class.
 */
package com.zenriza.ui.text.editor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Bundle base name that NLS looks up, given without the .properties extension.
     */
    private static final String BUNDLE_NAME = "com.zenriza.ui.text.editor.messages"; //$NON-NLS-1$

    public static String PreferencePage_0;

    public static String PreferencePage_1;

    public static String PreferencePage_10;

    public static String PreferencePage_11;

    public static String PreferencePage_2;

    public static String PreferencePage_3;

    public static String PreferencePage_4;

    public static String PreferencePage_5;

    public static String PreferencePage_6;

    public static String PreferencePage_7;

    public static String PreferencePage_8;

    public static String PreferencePage_9;

    public static String TextView_26;

    public static String TextView_27;

    public static String TextView_28;

    public static String TextView_29;

    public static String TextView_30;

    public static String TextView_32;

    public static String TextView_34;

    public static String TextView_35;

    public static String TextView_39;

    public static String TextView_47;

    public static String XPathViewerConfiguration_1;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is only a holder of static fields and is never instantiated.
     */
    private Messages() {
    }
}
