package com.zenriza.ui.engine.api.v1_0;

/**
 * Action and engine status codes share the values 1, -1, -2 and 2, so a code alone does not tell
 * which kind of status it is.
 */
public class LocalGLobalVar {

	// ----------------------------- Action Status  ---------------------------

	/**
	 * Action executed aggregate
	 */

	public static final int ACTION_EXECUTED = 1;

	/**
	 * Action With Errors aggregate
	 */

	public static final int ACTION_WITH_ERRORS = -1;

	/**
	 * Action Killed aggregate
	 */

	public static final int ACTION_KILLED = -2;

	/**
	 * Action killing aggregate
	 */

	public static final int ACTION_KILLING = -3;

	/**
	 * Action running aggregate
	 */

	public static final int ACTION_RUNNING = 2;


	// ----------------------------- Engine Status  ---------------------------

	/**
	 * Engine executed aggregate
	 */

	public static final int ENGINE_EXECUTED = 1;

	/**
	 * Engine With Errors aggregate
	 */

	public static final int ENGINE_WITH_ERRORS = -1;

	/**
	 * Engine Killed aggregate
	 */

	public static final int ENGINE_KILLED = -2;

	/**
	 * Engine running aggregate
	 */

	public static final int ENGINE_RUNNING = 2;

	/**
	 * Engine paused aggregate
	 */
	public static final int ENGINE_PAUSED = 6;

	/**
	 * Engine preparing aggregate
	 */
	public static final int ENGINE_PREPARING = 9;

	/**
	 * Engine prepared aggregate
	 */
	public static final int ENGINE_PREPARED = 10;

	/**
	 * Engine DEAD aggregate
	 */
	public static final int ENGINE_DEAD = -4;

	// ----------------------------Variables---------------------------------

	/**
	 * Variable with AggregateSum
	 */
	public static final int VARIABLE_AGGREGATE_SUM = 1;

	/**
	 * Get the String result of a global status
	 */
	public static String getStringEngineStatus( int intStatus ){
		// Never returns an empty string. 0 gives NEVER_EXECUTED, though no constant names it. Any
		// unlisted code, ACTION_KILLING (-3) among them, gives OTHER.
		String result = "";
		switch(intStatus) {
			case ENGINE_EXECUTED:
				result = "EXECUTED";
				break;
			case ENGINE_PAUSED:
				result = "PAUSED";
				break;
			case ENGINE_PREPARING:
				result = "PREPARING";
				break;
			case ENGINE_PREPARED:
				result = "PREPARED";
				break;
			case ENGINE_KILLED:
				result = "KILLED";
				break;
			case ENGINE_RUNNING:
				result = "RUNNING";
				break;
			case ENGINE_WITH_ERRORS:
				result = "WITH_ERRORS";
				break;
			case ENGINE_DEAD:
				result = "DEAD";
				break;
			case 0:
				result = "NEVER_EXECUTED";
				break;
			default:
				result = "OTHER";
		}
		return result;
	}
}
