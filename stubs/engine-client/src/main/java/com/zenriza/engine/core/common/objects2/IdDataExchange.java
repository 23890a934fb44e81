/*
 * Stand-in for the runtime engine's client API: an instance read from its map.
 */
package com.zenriza.engine.core.common.objects2;

import java.util.Map;

public class IdDataExchange implements IIdDataExchange {

	private final Map<String, Object> map;

	public IdDataExchange(Map<String, Object> map) {
		this.map = map;
	}

	public String getId() {
		return (String) map.get("id");
	}

	public String getName() {
		return (String) map.get("name");
	}

	public String getSrcId() {
		return (String) map.get("srcId");
	}
}
