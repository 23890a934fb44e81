/*
 * Holds the engine UI's translatable texts as public static String fields that Eclipse NLS fills
 * from a properties bundle when the class is first initialized. Each field gets the value of the
 * bundle key with exactly the same name. NLS picks the locale-specific variant of the bundle from
 * the default locale and falls back to the base file. Callers read the fields directly, as
 * DeleteAllSessionAction and ActionStatus do, so renaming a field or its key on only one side
 * breaks the pairing. Values are loaded once and are not refreshed while the class stays loaded.
 */
package com.zenriza.ui.engine;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to initializeMessages. The static block runs before any field can be
 * read, so callers never see a field before loading.
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle, which resolves to messages.properties in this package; the action
	 * package loads its own separate bundle.
	 */
	private static final String BUNDLE_NAME = "com.zenriza.ui.engine.messages";//$NON-NLS-1$
	/**
	 * NLS fills only public static non-final String fields. A field with no matching key gets
	 * placeholder text naming the missing key instead of null, and a warning is logged.
	 */
	public static String ActionView_10;
	public static String ActionView_11;
	public static String ActionView_12;
	public static String ActionView_22;
	public static String ActionView_29;
	public static String ActionView_36;
	public static String ActionView_63;
	public static String ActionView_7;
	/**
	 * The numeric suffixes are key names, not positions, so gaps between them need no filling.
	 */
	public static String EngineServerWrapper_0;
	public static String EngineServerWrapper_1;
	public static String EngineServerWrapper_10;
	public static String EngineServerWrapper_11;
	public static String EngineServerWrapper_12;
	public static String EngineServerWrapper_13;
	public static String EngineServerWrapper_14;
	public static String EngineServerWrapper_15;
	public static String EngineServerWrapper_16;
	public static String EngineServerWrapper_17;
	public static String EngineServerWrapper_18;
	public static String EngineServerWrapper_19;
	public static String EngineServerWrapper_2;
	public static String EngineServerWrapper_20;
	public static String EngineServerWrapper_21;
	public static String EngineServerWrapper_22;
	public static String EngineServerWrapper_23;
	public static String EngineServerWrapper_24;
	public static String EngineServerWrapper_25;
	public static String EngineServerWrapper_26;
	public static String EngineServerWrapper_3;
	public static String EngineServerWrapper_4;
	public static String EngineServerWrapper_5;
	public static String EngineServerWrapper_6;
	public static String EngineServerWrapper_7;
	public static String EngineServerWrapper_8;
	public static String EngineServerWrapper_9;
	public static String EngineView_0;
	public static String EngineView_17;
	public static String EngineView_18;
	public static String EngineView_19;
	public static String EngineView_2;
	public static String EngineView_21;
	public static String EngineView_22;
	public static String EngineView_23;
	public static String EngineView_25;
	public static String EngineView_26;
	public static String EngineView_27;
	public static String EngineView_29;
	public static String EngineView_30;
	public static String EngineView_31;
	public static String EngineView_33;
	public static String EngineView_34;
	public static String EngineView_35;
	public static String EngineView_36;
	public static String EngineView_37;
	public static String EngineView_39;
	public static String EngineView_42;
	public static String EngineView_43;
	public static String EngineView_46;
	public static String EngineView_47;
	public static String EngineView_52;
	public static String EngineView_58;
	public static String EngineView_61;
	public static String EngineView_63;
	public static String EngineView_66;
	public static String EngineView_69;
	public static String EngineView_72;
	public static String EngineView_73;
	public static String EngineView_scheduler_permission_missing;
	public static String WatchEngine_0;
	public static String WatchEngine_1;
	public static String WatchEngine_17;
	public static String WatchEngine_31;
	public static String WatchEngine_4;
	public static String WatchEngine_5;
	public static String WatchEngine_7;
	/**
	 * Used by DeleteAllSessionAction: _0 is the confirmation dialog's title, _1 its question, and
	 * _2 the message of the error status raised when purging or clearing fails.
	 */
	public static String DeleteAllSessionAction_0;
	public static String DeleteAllSessionAction_1;
	public static String DeleteAllSessionAction_2;
	/**
	 * Read by the ActionStatus enum constructors as each status's message: _1 NEVER_EXECUTED, _4
	 * EXECUTED, _7 RUNNING, _10 KILLED, _13 WITH_ERRORS, _16 WITH_TOLERATED_ERRORS, _19
	 * TO_RESTART, _21 ENDING_RUN, _23 PAUSED, _25 PREPARING, _27 BINDED_AND_RUNNING, _29
	 * NOT_GENERATED. ActionStatus reads them during its own class initialization, and that first
	 * read triggers this class's static block, so the enum gets loaded values.
	 */
	public static String ActionStatus_1;
	public static String ActionStatus_10;
	public static String ActionStatus_13;
	public static String ActionStatus_16;
	public static String ActionStatus_19;
	public static String ActionStatus_21;
	public static String ActionStatus_23;
	public static String ActionStatus_25;
	public static String ActionStatus_27;
	public static String ActionStatus_29;
	public static String ActionStatus_4;
	public static String ActionStatus_7;
	public static String GenerateErrorLogEngine_16;
	public static String GenerateErrorLogEngine_17;
	public static String GenerateErrorLogEngine_19;
	public static String GenerateErrorLogEngine_20;
	public static String GenerateErrorLogEngine_21;
	public static String GenerateErrorLogEngine_22;
	public static String GenerateErrorLogEngine_26;
	public static String GenerateErrorLogEngine_27;
	public static String GenerateErrorLogEngine_28;
	public static String GenerateErrorLogEngine_29;
	public static String GenerateErrorLogEngine_79;
	public static String EnginePreferencePage_0;
	public static String EnginePreferencePage_1;
	public static String EnginePreferencePage_2;
	public static String EnginePreferencePage_3;
	public static String EnginePreferencePage_4;
	public static String EnginePreferencePage_5;
	public static String EnginePreferencePage_6;
	public static String MonitorPreferencePage_0;
	public static String MonitorPreferencePage_1;
	public static String MonitorPreferencePage_2;
	public static String MonitorPreferencePage_3;
	public static String MonitorPreferencePage_4;
	public static String MonitorPreferencePage_5;
	public static String MonitorPreferencePage_6;
	public static String SessionsOfEngine_0;
	public static String SessionsOfEngine_17;
	public static String SessionsOfEngine_19;
	public static String SessionsOfEngine_27;
	public static String SessionsOfEngine_28;
	public static String SessionsOfEngine_3;
	public static String SessionsOfEngine_30;
	public static String SessionsOfEngine_31;
	public static String SessionsOfEngine_4;
	public static String SessionsOfEngine_6;
	public static String SessionsOfEngine_7;
	public static String SessionsOfEngine_8;
	public static String SessionTree_0;
	public static String SessionTree_1;
	public static String SessionTree_10;
	public static String SessionTree_11;
	public static String SessionTree_12;
	public static String SessionTree_13;
	public static String SessionTree_2;
	public static String SessionTree_3;
	public static String SessionTree_4;
	public static String SessionTree_5;
	public static String SessionTree_6;
	public static String SessionTree_7;
	public static String SessionTree_8;
	public static String SessionTree_9;
	public static String VariableComposite_0;
	public static String VariableComposite_1;
	public static String VariableComposite_2;
	public static String VariableComposite_3;
	public static String VariableComposite_4;
	public static String VariableComposite_5;
	public static String VariableComposite_6;
	public static String VariableComposite_7;
	public static String SessionDetail_2;
	public static String SessionDetail_4;
	public static String SessionDetail_6;
	/**
	 * These keys carry descriptive suffixes instead of numbers, and they are matched against the
	 * bundle exactly like the numbered ones.
	 */
	public static String StatisticsPreferencePage_new_statistic_default_name;
	public static String StatisticsPreferencePage_stat_column_enabled;
	public static String StatisticsPreferencePage_stat_column_name;
	public static String StatisticsPreferencePage_stat_column_name_invalid_value;
	public static String StatisticsPreferencePage_stat_column_name_no_value;
	public static String StatisticsPreferencePage_tooltip_add;
	public static String StatisticsPreferencePage_tooltip_remove;
	public static String RuntimeWizard_0;
	public static String RuntimeWizard_1;
	public static String RuntimeWizard_2;
	public static String RuntimeWizard_3;
	public static String RuntimeWizard_4;
	public static String RuntimeWizard_5;
	public static String RuntimeWizard_6;
	public static String RuntimeWizard_7;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; all access goes through the static fields.
	 */
	private Messages() {
	}
}
