/*
 * Shared string keys: two ownership markers, names for two groups of repositories and runtimes,
 * and the identifiers under which the delivery, delivery form and runtime editors are opened.
 */
package com.zenriza.ui.common.constante;

public class Constante {

	public static String OWN_PRIVATE = "OWN_PRIVATE";
	public static String OWN_PUBLIC = "OWN_PUBLIC";
	public static String OWN_EE_REPOSITORIES = "OwnEERepositories";
	public static String OWN_RUNTIMES = "OwnRuntimes";
	public static String DELIVERY_EDITOR_ID = "com.torrimex.quartz.cron.croneditor.DeliveryScheduleEditor";
	public static String DELIVERY_FORM_EDITOR = "com.torrimex.ui.criteria.sessionRuntime.DeliveryFormEditor";
	
	public static String RUNTIME_EDITOR_ID = "com.zenriza.ui.runtime.editor.RuntimeEditor";

}
