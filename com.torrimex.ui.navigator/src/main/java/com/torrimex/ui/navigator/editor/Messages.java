/*
 * Holds the localized strings of the editor pages as public static fields. At class load, NLS
 * reads the bundle named after this package and assigns each field the entry whose key equals the
 * field's name.
 */
package com.torrimex.ui.navigator.editor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * For this package the bundle name resolves to "com.torrimex.ui.navigator.editor.messages".
	 */
	private static final String BUNDLE_NAME = Messages.class.getPackage( ).getName( ) + ".messages"; //$NON-NLS-1$

	// ConnectionEditorPage

	public static String ConnectionEditorPage_0;
	public static String ConnectionEditorPage_1;
	public static String ConnectionEditorPage_10;
	public static String ConnectionEditorPage_11;
	public static String ConnectionEditorPage_18;
	public static String ConnectionEditorPage_19;
	public static String ConnectionEditorPage_2;
	public static String ConnectionEditorPage_20;
	public static String ConnectionEditorPage_22;
	public static String ConnectionEditorPage_23;
	public static String ConnectionEditorPage_24;
	public static String ConnectionEditorPage_25;
	public static String ConnectionEditorPage_6;
	public static String ConnectionEditorPage_8;
	public static String ConnectionEditorPage_9;
	// DeliveryEditorPage
	
	public static String DeliveryEditorPage_0;
	public static String DeliveryEditorPage_1;
	public static String DeliveryEditorPage_14;
	public static String DeliveryEditorPage_15;
	public static String DeliveryEditorPage_16;
	public static String DeliveryEditorPage_17;
	public static String DeliveryEditorPage_18;
	public static String DeliveryEditorPage_19;
	public static String DeliveryEditorPage_2;
	public static String DeliveryEditorPage_20;
	public static String DeliveryEditorPage_3;
	public static String DeliveryEditorPage_4;
	public static String DeliveryEditorPage_5;


	static {
		// Runs once when the class is loaded, so every field is populated before its first read.
		NLS.initializeMessages( BUNDLE_NAME, Messages.class );
	}

	/**
	 * A private constructor, since only the static fields are meant to be used.
	 */
	private Messages( ) {
		// do not instantiate
	}


}
