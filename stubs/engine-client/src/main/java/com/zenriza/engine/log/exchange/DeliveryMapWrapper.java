/*
 * Stand-in for the runtime engine's client API: a delivery as the engine read it from its file.
 */
package com.zenriza.engine.log.exchange;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class DeliveryMapWrapper {

	private final Map<String, Object> map;

	public DeliveryMapWrapper(Map<String, Object> map) {
		this.map = map;
	}

	public String getName() {
		return (String) map.get("name");
	}

	public String getDeliveryId() {
		return (String) map.get("deliveryId");
	}

	public String getProcessId() {
		return (String) map.get("processId");
	}

	/** Configuration codes separated by spaces, or null. */
	public String getConfigurationCode() {
		return (String) map.get("configurationCode");
	}

	public String getBuildUser() {
		return (String) map.get("buildUser");
	}

	public Date getDeliveryDate() {
		return (Date) map.get("deliveryDate");
	}

	public String getVersion() {
		return (String) map.get("version");
	}

	public String getDescription() {
		return (String) map.get("description");
	}

	/** Parameters by name, each a map with "name" and its default "value". */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getParameters() {
		Map<String, Object> parameters = (Map<String, Object>) map.get("parameters");
		return parameters == null ? Collections.emptyMap() : parameters;
	}

	/** Connections by name, each a map with "parameter" (JDBC.URL, JDBC.DRIVER...) and "transaction" (names). */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getConnections() {
		Map<String, Map<String, Object>> connections = (Map<String, Map<String, Object>>) map.get("connections");
		return connections == null ? Collections.emptyMap() : connections;
	}
}
