/*
 * Binds the navigator messages properties bundle through NLS when the class loads; the private
 * constructor prevents instances.
 */
package com.zenriza.ui.custom.out.navigator;

import org.eclipse.osgi.util.NLS;

/**
 * Internal class to support localization.
 */
public class IDEWorkbenchMessages extends NLS {

    private static final String BUNDLE_NAME = "com.zenriza.ui.custom.out.navigator.messages";

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, IDEWorkbenchMessages.class);
    }

    private IDEWorkbenchMessages() {

    }

}
