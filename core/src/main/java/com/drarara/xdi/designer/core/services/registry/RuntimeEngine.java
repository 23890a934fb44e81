package com.drarara.xdi.designer.core.services.registry;

import java.util.Map;

/**
 * A runtime declared in a metadata file: its name and, per evaluation configuration, how to reach
 * it. The connection of the current configuration is used, or the default one (configuration
 * null) when the current one has none.
 */
public class RuntimeEngine {

	private final RuntimeEngineKey key;

	private final Map<String, Connection> connections;

	private volatile String currentConf;

	/**
	 * @param connections per configuration name, the default under null
	 */
	public RuntimeEngine(RuntimeEngineKey key, Map<String, Connection> connections) {
		this.key = key;
		this.connections = new java.util.HashMap<>(connections);
	}

	public RuntimeEngineKey getKey() {
		return key;
	}

	public String getName() {
		return key.getName();
	}

	public void setCurrentConf(String currentConf) {
		this.currentConf = currentConf;
	}

	/** Whether each name has a connection of its own. */
	public boolean supportConf(String[] confNames) {
		for (String c : confNames) {
			if (c == null || !connections.containsKey(c)) {
				return false;
			}
		}
		return true;
	}

	private Connection current() {
		Connection c = currentConf == null ? null : connections.get(currentConf);
		if (c == null) {
			c = connections.get(null);
		}
		return c == null ? new Connection(null, null, null, null) : c;
	}

	public String getHost() {
		return current().host;
	}

	public String getPort() {
		return current().port;
	}

	public String getUser() {
		return current().user;
	}

	public String getPassword() {
		return current().password;
	}

	/**
	 * Host, port and credentials of a runtime.
	 */
	public record Connection(String host, String port, String user, String password) {
	}

	/**
	 * The key of a runtime: its file and name.
	 */
	public static class RuntimeEngineKey extends RegistryKey {

		public RuntimeEngineKey(String providerFileID, String name) {
			super(providerFileID, name);
		}
	}
}
