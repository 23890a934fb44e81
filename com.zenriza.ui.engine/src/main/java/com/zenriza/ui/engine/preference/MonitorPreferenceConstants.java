package com.zenriza.ui.engine.preference;

/**
 * Constant definitions for plug-in preferences
 * 
 */
public class MonitorPreferenceConstants {

	/**
	 * P_SUM_STATISTICS and P_USER_STATISTICS hold comma-separated statistic names.
	 */
	public final static String P_MONITOR_STATISTIC = "monitorStat"; //$NON-NLS-1$
	public final static String P_SUM_STATISTICS = "monitorSumStat"; //$NON-NLS-1$
	public final static String P_USER_STATISTICS = "monitorUserStat"; //$NON-NLS-1$
}
