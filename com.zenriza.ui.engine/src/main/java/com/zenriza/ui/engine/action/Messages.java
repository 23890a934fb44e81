/*
 * Loads a separate bundle for this package; its one field is DeleteUntilSessionAction's error
 * status message.
 */
package com.zenriza.ui.engine.action;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zenriza.ui.engine.action.messages";//$NON-NLS-1$
	public static String DeleteUntilSessionAction_0;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
