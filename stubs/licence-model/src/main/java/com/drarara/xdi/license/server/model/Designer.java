/*
 * Stand-in for the licence-server model bean of the same name (no licence server is part of this
 * code): only the members Utils reads.
 */
package com.drarara.xdi.license.server.model;

public class Designer {

	protected String macAddress;

	protected String hostName;

	protected String hostAddress;

	protected String userName;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
