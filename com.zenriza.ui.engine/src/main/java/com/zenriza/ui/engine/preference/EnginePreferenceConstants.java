/*
 * Holds the string keys under which engine view filters, refresh settings and runtime connection
 * options live in a preference store. EnginePreferenceInitializer uses several of them to register
 * defaults.
 */
package com.zenriza.ui.engine.preference;

public class EnginePreferenceConstants {

	// filters
	public static final String P_FILTER_NAME = "engineFilterName"; //$NON-NLS-1$
	public static final String P_FILTER_STATUS = "engineFilterStatus"; //$NON-NLS-1$
	public static final String P_FILTER_NB_SESSION = "engineNbSessions"; //$NON-NLS-1$
	public static final String P_QUICK_REFRESH = "quickRefresh"; //$NON-NLS-1$
	public static final String P_NORMAL_REFRESH = "normalRefresh"; //$NON-NLS-1$
	public static final String P_AUTO_REFRESH_MAX_TEXT_SIZE = "textSizeLimit"; //$NON-NLS-1$
	public static final String P_FILTER_MY_SESSION = "engineFilterMySessions"; //$NON-NLS-1$
	public final static String P_FILTER_CURRENT_ENGINE = "currentEngine"; //$NON-NLS-1$

	// runtime
	public static final String P_RUNTIME_SO_TIMEOUT = "runtimeSOTimeout"; //$NON-NLS-1$
	public static final String P_RUNTIME_REFRESH_DIAGRAM = "runtimeRefreshDiagram"; //$NON-NLS-1$
	public static final String P_LAST_CONNECTED_RUNTIME = "lastConnectedRuntime"; //$NON-NLS-1$

	/**
	 * Unlike the other keys, this one is fully qualified; the initializer in this package gives it
	 * no default, nor the filter name, filter status or last connected runtime keys.
	 */
	public final static String P_RUNTIME_TEMPORARY_GENERATION_FOLDER = "com.zenriza.ui.engine.preference.generation.tmpFolder"; //$NON-NLS-1$
}
