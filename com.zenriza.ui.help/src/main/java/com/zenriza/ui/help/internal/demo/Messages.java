/*
 * Loads the localized action and node labels from the demo messages bundle into the static fields
 * when the class initializes.
 */
package com.zenriza.ui.help.internal.demo;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zenriza.ui.help.internal.demo.messages"; //$NON-NLS-1$
	public static String NavigatorActionProvider_0;
	public static String NavigatorContentProvider_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
