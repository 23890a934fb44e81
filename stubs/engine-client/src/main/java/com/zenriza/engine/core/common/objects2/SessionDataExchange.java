/*
 * Stand-in for the runtime engine's client API: a session row read from its map.
 */
package com.zenriza.engine.core.common.objects2;

import java.util.Date;
import java.util.Map;

public class SessionDataExchange implements ISessionDataExchange {

	private final Map<String, Object> map;

	public SessionDataExchange(Map<String, Object> map) {
		this.map = map;
	}

	public static ISessionDataExchange getSession(Map<String, Object> row) {
		return new SessionDataExchange(row);
	}

	public String getId() {
		return (String) map.get("id");
	}

	public String getName() {
		return (String) map.get("name");
	}

	public int getStatus() {
		Object status = map.get("status");
		return status == null ? 0 : ((Number) status).intValue();
	}

	public Date getBeginDate() {
		return (Date) map.get("beginDate");
	}

	public Date getEndDate() {
		return (Date) map.get("endDate");
	}

	public int getIter() {
		Object iter = map.get("iter");
		return iter == null ? 0 : ((Number) iter).intValue();
	}

	public String getConfiguration() {
		return (String) map.get("configuration");
	}

	public String getLaunchMode() {
		return (String) map.get("launchMode");
	}

	public String getLogName() {
		return (String) map.get("logName");
	}

	public String getLogType() {
		return (String) map.get("logType");
	}

	public String getEngineHost() {
		return (String) map.get("engineHost");
	}

	public Integer getEnginePort() {
		return (Integer) map.get("enginePort");
	}

	public String getGuestHost() {
		return (String) map.get("guestHost");
	}

	public String getExecutionMode() {
		return (String) map.get("executionMode");
	}

	public String getLaunchUser() {
		return (String) map.get("launchUser");
	}

	public String getParentSessionId() {
		return (String) map.get("parentSessionId");
	}

	public String getFailureCauseActionId() {
		return (String) map.get("failureCauseActionId");
	}

	public void setStatus(int status) {
		map.put("status", status);
	}

	public void setLogType(String logType) {
		map.put("logType", logType);
	}

	public void setBeginDate(Date beginDate) {
		map.put("beginDate", beginDate);
	}

	public void setEndDate(Date endDate) {
		map.put("endDate", endDate);
	}

	public void setLaunchMode(String launchMode) {
		map.put("launchMode", launchMode);
	}

	public void setExecutionMode(String executionMode) {
		map.put("executionMode", executionMode);
	}

	public void setIter(int iter) {
		map.put("iter", iter);
	}

	@Override
	public String toString() {
		return getName() + " (" + getId() + ")";
	}
}
