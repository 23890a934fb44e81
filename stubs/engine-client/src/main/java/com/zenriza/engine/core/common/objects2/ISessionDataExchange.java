/*
 * Stand-in for the runtime engine's client API: a session row as the engine lists it.
 */
package com.zenriza.engine.core.common.objects2;

import java.util.Date;

public interface ISessionDataExchange {

	String getId();

	String getName();

	/** See the ENGINE_* codes of the monitor: 1 executed, 2 running, -1 with errors, -2 killed, 10 prepared. */
	int getStatus();

	Date getBeginDate();

	Date getEndDate();

	/** Run count, 1 for the first run; a restart adds one. */
	int getIter();

	String getConfiguration();

	String getLaunchMode();

	String getLogName();

	String getLogType();

	String getEngineHost();

	Integer getEnginePort();

	String getGuestHost();

	String getExecutionMode();

	String getLaunchUser();

	String getParentSessionId();

	/** Id of the action whose error ended the session, or null. */
	String getFailureCauseActionId();

	void setStatus(int status);

	void setLogType(String logType);

	void setBeginDate(Date beginDate);

	void setEndDate(Date endDate);

	void setLaunchMode(String launchMode);

	void setExecutionMode(String executionMode);

	void setIter(int iter);
}
