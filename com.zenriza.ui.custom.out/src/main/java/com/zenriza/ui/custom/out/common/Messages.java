/*
 * Loads localized strings from the messages bundle into its public static fields through NLS when
 * the class is initialized.
 */
package com.zenriza.ui.custom.out.common;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.zenriza.ui.custom.out.common.messages";

	public static String TooltipHelper_0;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
