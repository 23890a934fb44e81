package com.zenriza.ui.custom.out;

/**
 * Gives UI code one parameter's type, display name and literal value.
 */
public interface ParameterCapability {
	/**
	 * Gets the type of this parameter
	 */
	public String getParameterType();
	
	/**
	 * Gets the human friendly name of this parameter
	 */
	public String getParameterName();
	
	/**
	 * Gets the value of this parameter (not variable)
	 */
	public String getParameterValue();
	
	/**
	 * Sets the value of this parameter (not variable).
	 */
	public void setParameterValue(String s);
}
