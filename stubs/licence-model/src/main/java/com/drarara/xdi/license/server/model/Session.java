/*
 * Stand-in for the licence-server model bean of the same name (no licence server is part of this
 * code): only the members Utils reads.
 */
package com.drarara.xdi.license.server.model;

import javax.xml.datatype.XMLGregorianCalendar;

public class Session {

	protected XMLGregorianCalendar sessionDate;

	public XMLGregorianCalendar getSessionDate() {
		return sessionDate;
	}

	public void setSessionDate(XMLGregorianCalendar sessionDate) {
		this.sessionDate = sessionDate;
	}
}
