/*
 * Holds the localized UI strings of the launchers package as public static fields. The static
 * block has NLS read the bundle named by BUNDLE_NAME and copy each value into the field whose name
 * equals its key, so callers just read Messages.X once the class has loaded.
 */
package com.zenriza.ui.build.launchers;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. It must match the package and the messages file name, or
	 * no field receives its text.
	 */
	private static final String BUNDLE_NAME = "com.zenriza.ui.build.launchers.messages"; //$NON-NLS-1$

	public static String AnalyticsHttpHelper_17;
	public static String AnalyticsHttpHelper_19;
	
	public static String PackageLaunchConfigurationDelegate_0;
	public static String PackageLaunchConfigurationDelegate_4;

	public static String OpenActionProvider_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
	/**
	 * Fields declared after the static block are still filled. They have no initializer that would
	 * overwrite the value NLS sets by reflection.
	 */
	public static String LaunchViewer_11;
	public static String ProcessTab_0;
	public static String ProcessTab_10;
	public static String ProcessTab_11;

	public static String ProcessTab_13;
	public static String ProcessTab_14;
	public static String ProcessTab_15;
	public static String ProcessTab_16;

	public static String ProcessTab_22;
	public static String ProcessTab_3;
	public static String ProcessTab_6;

	public static String ProcessTab_8;
	public static String ProcessTab_9;
	public static String PackageOptionsTab_0;
	public static String PackageOptionsTab_1;
	public static String PackageOptionsTab_10;
	public static String PackageOptionsTab_11;
	public static String PackageOptionsTab_12;
	public static String PackageOptionsTab_13;
	public static String PackageOptionsTab_14;
	public static String PackageOptionsTab_15;
	public static String PackageOptionsTab_16;
	public static String PackageOptionsTab_17;
	public static String PackageOptionsTab_19;
	public static String PackageOptionsTab_2;
	public static String PackageOptionsTab_20;
	public static String PackageOptionsTab_21;
	public static String PackageOptionsTab_22;
	public static String PackageOptionsTab_24;
	public static String PackageOptionsTab_3;
	public static String PackageOptionsTab_4;
	public static String PackageOptionsTab_5;
	public static String PackageOptionsTab_6;
	public static String PackageOptionsTab_7;
	public static String PackageOptionsTab_8;
	public static String PackageOptionsTab_9;
}
