/*
 * Holds localized text for the delivery, purge, Quartz, schedule and log-level pages as public
 * string fields on one object returned by get(). That object comes from NLSHelperFacade, whose
 * implementation is picked at run time through ImplementationLoader. The constructor is private,
 * so callers cannot build one with new and must go through get().
 */
package com.zenriza.ui.common.messages;

/**
 * Helper class to get NLSed messages.
 */
public class CronMessages {



	/**
	 * These are instance fields, not static ones, so each value lives on the object get() returns
	 * and stays null until something assigns it.
	 */
	public String DeliveryPage_0;
	public String DeliveryPage_1;
	public String DeliveryPage_18;
	public String DeliveryPage_19;
	public String DeliveryPage_2;
	public String DeliveryPage_20;
	public String DeliveryPage_21;
	public String DeliveryPage_22;
	public String DeliveryPage_24;
	public String DeliveryPage_3;
	public String DeliveryPage_31;
	public String DeliveryPage_36;
	public String DeliveryPage_37;
	public String DeliveryPage_41;
	public String DeliveryPage_42;
	public String DeliveryPage_43;
	public String Succes;
	public String DeliveryPage_54;
	public String Error;
	public String DeliveryPage_57;
	public String DeliveryPage_58;
	public String DeliveryPage_59;
	public String PurgeEditorPage_1;
	public String PurgeEditorPage_2;
	public String PurgeEditorPage_22;
	public String PurgeEditorPage_25;
	public String PurgeEditorPage_3;
	public String PurgeEditorPage_4;
	public String PurgeEditorPage_6;
	public String PurgeEditorPage_7;
	public String PurgeEditorPage_8;
	public String QuartzPage_12;
	public String QuartzPage_14;
	public String QuartzPage_16;
	public String QuartzPage_17;
	public String QuartzPage_18;
	public String QuartzPage_19;
	public String QuartzPage_20;
	public String QuartzPage_22;
	public String QuartzPage_23;
	public String QuartzPage_24;
	public String QuartzPage_25;
	public String QuartzPage_27;
	public String ScheduleEditorPage_1;
	public String ScheduleEditorPage_2;
	public String ScheduleEditorPage_3;
	public String ScheduleEditorPage_4;
	public String ScheduleEditorPage_5;
	public String LogLevelValidator_1;
	public String LogLevelValidator_2;



	/**
	 * @return messages get by classpath
	 */
	public static CronMessages get() {
		// The facade casts whatever its implementation returns for this class to CronMessages, so
		// an implementation returning another type makes this call throw ClassCastException.
		return NLSHelperFacade.messagesGet(CronMessages.class);
	}

	/**
	 * hidden constructor
	 */
	private CronMessages() {
	}
}
