/*
 * Holds the navigator's localized UI strings as public fields, one per key named like the field.
 * get obtains the instance through NLSHelperFacade.messagesGet. Callers such as
 * DeleteDeliveryAction read dialog titles and texts from those fields.
 */
package com.torrimex.ui.navigator.message;

/**
 * Messages for NLS
 * 
 */
public class Messages  {

	public static Messages get() {
		return NLSHelperFacade.messagesGet(Messages.class);
	}

	
	/**
	 * Private, so instances come only through get.
	 */
	private Messages() {
	}
	
	/** ExecuteDelivery_0 */
	public String ExecuteDelivery_0;
	
	/** ExecuteDelivery_1 */
	public String ExecuteDelivery_1;
	
	/** TorrimexResourceNavigator_3 */
	public String TorrimexResourceNavigator_3;

	
	/** RenameWizardTitle */
	public String RenameWizardTitle;
	
	/** RenameWizardNameLabel */
	public String RenameWizardNameLabel;
	
	/** RenameWizardNameExist */
	public String RenameWizardNameExist;

	/** TorrimexResourceNavigator_4 */
	public String TorrimexResourceNavigator_4;
	
	/** DeleteDeliveryAction_0 */
	public String DeleteDeliveryAction_0;
	
	/** DeleteDeliveryAction_1 */
	public String DeleteDeliveryAction_1;
	
	/** DeleteDeliveryAction_2 */
	public String DeleteDeliveryAction_2;
	
}
