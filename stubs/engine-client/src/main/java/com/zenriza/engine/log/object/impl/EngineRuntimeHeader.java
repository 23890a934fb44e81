/*
 * Stand-in for the runtime engine's client API: where a runtime is and how to log in to it.
 */
package com.zenriza.engine.log.object.impl;

public class EngineRuntimeHeader {

	private final String id;
	private final String name;
	private final String host;
	private final int port;
	private final String user;
	private final String password;
	private final Boolean noSessionAccess;

	public EngineRuntimeHeader(String id, String name, String host, int port, String user, String password,
			Boolean noSessionAccess) {
		this.id = id;
		this.name = name;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.noSessionAccess = noSessionAccess;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public Boolean isNoSessionAccess() {
		return noSessionAccess;
	}
}
