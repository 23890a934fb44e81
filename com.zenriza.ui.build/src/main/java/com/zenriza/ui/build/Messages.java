/*
 * Holds localized strings as public static fields that NLS fills from the messages bundle when the
 * class is first loaded; other classes read the fields directly, such as the job name and console
 * texts in the build classes.
 */
package com.zenriza.ui.build;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved through the Messages class loader; each field
	 * name below must match a key in that bundle.
	 */
	private static final String BUNDLE_NAME = "com.zenriza.ui.build.messages"; //$NON-NLS-1$
	public static String DeliveryAction_10;
	public static String ExecuteAnt_1;
	public static String ExecuteAnt_10;
	public static String ExecuteAnt_101;
	public static String ExecuteAnt_104;
	public static String ExecuteAnt_107;
	public static String ExecuteAnt_108;
	public static String ExecuteAnt_109;
	public static String ExecuteAnt_110;
	public static String ExecuteAnt_122;
	public static String ExecuteAnt_2;
	public static String ExecuteAnt_4;
	public static String ExecuteAnt_53;
	public static String ExecuteAnt_55;
	public static String ExecuteAnt_64;
	public static String ExecuteAnt_88;
	public static String DeliveryPreferencePage_0;
	public static String DeliveryPreferencePage_10;
	public static String DeliveryPreferencePage_11;
	public static String DeliveryPreferencePage_2;
	public static String DeliveryPreferencePage_3;
	public static String DeliveryPreferencePage_4;
	public static String DeliveryPreferencePage_5;
	public static String DeliveryPreferencePage_6;
	public static String DeliveryPreferencePage_7;
	public static String DeliveryPreferencePage_8;
	public static String DeliveryPreferencePage_9;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
