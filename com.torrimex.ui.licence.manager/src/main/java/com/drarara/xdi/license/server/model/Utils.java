/*
 * Turns license-server messages into one line of text, orders sessions by their date with nulls
 * first, and tells whether a designer record carries any machine or user identity.
 */
package com.drarara.xdi.license.server.model;

public class Utils {

	/**
	 * Each message's text is joined with " | " between entries, and an empty list gives "". For
	 * example, message A with no value followed by B with value "x" gives "A | B: x".
	 */
	public static String printMessages(Messages messages) {
		String result = "";
		
		for (Message mess : messages.getMessage()) {
			if(!result.isEmpty()) {
				result += " | ";
			}
			result += printMessage(mess);
		}
		
		return result;
	}
	
	public static String printMessage(Message mess) {
		// The ": value" suffix is added only when the value is non-null and non-empty, so a blank
		// value prints just the code.
		return mess.getCode() + ((mess.getValue() != null && !mess.getValue().isEmpty()) ? ": " + mess.getValue() : "");
	}
	
	/**
	 * Comparator-style result. Null sessions sort before non-null ones, then sessions with a null
	 * date sort before dated ones, and two nulls at either level count as equal. Only when both
	 * dates are present does the date type's own compare decide.
	 */
	public static int compareSession(Session sess1, Session sess2) {
		if (sess1 == null && sess2 == null) {
			return 0;
		}
		if (sess2 == null) {
			return 1;
		}
		if(sess1 == null) {
			return -1;
		}

		if (sess1.getSessionDate() == null && sess2.getSessionDate() == null) {
			return 0;
		}
		if (sess2.getSessionDate() == null) {
			return 1;
		}
		if (sess1.getSessionDate() == null) {
			return -1;
		}
		return sess1.getSessionDate().compare(sess2.getSessionDate());
	}

	/**
	 * True as soon as any one of MAC address, host name, host address or user name is non-null and
	 * non-empty. False only when all four are missing or empty.
	 */
	public static boolean isDesignerStatic(Designer designer) {
		if (designer.getMacAddress() != null && !designer.getMacAddress().isEmpty() 
				|| designer.getHostName() != null && !designer.getHostName().isEmpty() 
				|| designer.getHostAddress() != null && !designer.getHostAddress().isEmpty()
				|| designer.getUserName() != null && !designer.getUserName().isEmpty()) {
			return true;
		}
		return false;
	}

}
