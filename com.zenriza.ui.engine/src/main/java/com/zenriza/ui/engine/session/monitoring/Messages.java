/*
 * Fills its static string fields from the monitoring messages bundle at class load; SessionUI uses
 * SessionUI_1 as a button label.
 */
package com.zenriza.ui.engine.session.monitoring;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zenriza.ui.engine.session.monitoring.messages"; //$NON-NLS-1$
	public static String SessionUI_1;

	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
