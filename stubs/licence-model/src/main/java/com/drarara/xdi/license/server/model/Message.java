/*
 * Stand-in for the licence-server model bean of the same name (no licence server is part of this
 * code): only the members Utils reads.
 */
package com.drarara.xdi.license.server.model;

public class Message {

	protected String code;

	protected String value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
