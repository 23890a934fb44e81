/*
 * Stand-in for the runtime engine's client API: an action read from its map.
 */
package com.zenriza.engine.core.common.objects2;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionDataExchange implements IActionDataExchange {

	private final Map<String, Object> map;

	public ActionDataExchange() {
		this(new LinkedHashMap<>());
	}

	public ActionDataExchange(Map<String, Object> map) {
		this.map = map;
	}

	public String getId() {
		return (String) map.get("id");
	}

	public String getName() {
		return (String) map.get("name");
	}

	public int getState() {
		Object state = map.get("state");
		return state == null ? 0 : ((Number) state).intValue();
	}

	/**
	 * The instances the engine added under "altIds" when asked with "getAltIds", by instance id; null when absent.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, IIdDataExchange> getAltIds() {
		Map<String, Map<String, Object>> rows = (Map<String, Map<String, Object>>) map.get("altIds");
		if (rows == null) {
			return null;
		}
		Map<String, IIdDataExchange> altIds = new LinkedHashMap<>();
		rows.forEach((id, row) -> altIds.put(id, new IdDataExchange(row)));
		return altIds;
	}
}
