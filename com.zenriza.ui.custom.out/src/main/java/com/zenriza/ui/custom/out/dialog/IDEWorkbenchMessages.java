package com.zenriza.ui.custom.out.dialog;

import org.eclipse.osgi.util.NLS;

/**
 * Accessor class for the messages of this dialog package.
 */
public class IDEWorkbenchMessages extends NLS {
	/**
	 * No message fields are declared, so this bundle binds nothing into this class.
	 */
	private static final String BUNDLE_NAME = "com.zenriza.ui.custom.out.dialog.messages";//$NON-NLS-1$

	private IDEWorkbenchMessages() {
		// Do not instantiate
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, IDEWorkbenchMessages.class);
	}
}
