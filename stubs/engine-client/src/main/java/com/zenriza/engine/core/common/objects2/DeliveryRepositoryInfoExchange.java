/*
 * Stand-in for the runtime engine's client API: a delivery repository read from its map.
 */
package com.zenriza.engine.core.common.objects2;

import java.util.Map;

public class DeliveryRepositoryInfoExchange implements IDeliveryRepositoryInfo {

	private final Map<String, Object> map;

	public DeliveryRepositoryInfoExchange(Map<String, Object> map) {
		this.map = map;
	}

	public String getName() {
		return (String) map.get("name");
	}

	public String getDirName() {
		return (String) map.get("dirName");
	}

	public String getType() {
		return (String) map.get("type");
	}

	public Boolean isDefault() {
		return (Boolean) map.get("isDefault");
	}

	public Boolean isWebservice() {
		return (Boolean) map.get("isWebservice");
	}
}
