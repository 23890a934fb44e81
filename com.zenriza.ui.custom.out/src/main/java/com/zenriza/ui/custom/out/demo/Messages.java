/*
 * Holds the translated strings for the import demo wizard, loaded from a properties bundle in the
 * same package.
 */
package com.zenriza.ui.custom.out.demo;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties file; the strings are looked up there by field name.
	 */
	private static final String BUNDLE_NAME = "com.zenriza.ui.custom.out.demo.messages"; //$NON-NLS-1$

	private Messages() {
		// Do not instantiate
	}

	/**
	 * Each public static field is filled by NLS from the bundle entry with the same name.
	 */
	public static String ImportDemoWizard_2;
	public static String ImportDemoWizard_3;
	public static String ImportDemoWizard_4;
	public static String ImportDemoWizard_19;
	public static String ImportDemoWizard_1;
	public static String ImportDemoWizard_5;
	public static String ImportDemoWizard_6;
	public static String ImportDemoWizard_7;
	public static String ImportDemoWizard_8;
	public static String ImportDemoWizard_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
