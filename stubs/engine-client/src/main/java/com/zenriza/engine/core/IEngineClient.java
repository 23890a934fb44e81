/*
 * Stand-in for the runtime engine's client API: the remote engine as the designer calls it (Java RMI).
 * Rows are maps keyed by field name; lists of rows are maps keyed by row id.
 */
package com.zenriza.engine.core;

import java.io.InputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IEngineClient extends Remote {

	String getApiVersion() throws RemoteException;

	String getEngineVersion() throws RemoteException;

	/** Versions by part: "scheduler", "common", "action", "branding.engine". */
	Map<String, Object> getVersion() throws RemoteException;

	/** Base URL of the engine's pages, ending with "/". */
	String getHttpEndpoint() throws RemoteException;

	/** Answers each question (a FunctionType name with its argument) under the same key. */
	Map<String, Object> get(Map<String, Object> question) throws RemoteException;

	// deliveries and repositories

	/** Stores a delivery file under parameter "name", in repository "toDir" (the default one when absent). */
	String putDelivery(InputStream delivery, Map<String, Object> parameters) throws RemoteException;

	/** The delivery read from its file, or a RemoteException when there is none. */
	Map<String, Object> getDelivery(String name, String repository) throws RemoteException;

	List<Map<String, Object>> getLstDeliveries(String repository) throws RemoteException;

	void deleteDelivery(String name, String repository) throws RemoteException;

	/** Repositories by key; a non-null name gives only that one. */
	Map<String, Map<String, Object>> getRepositories(String name) throws RemoteException;

	/** Parameter "action": "build" (re)builds the web service repository. */
	String soapServerAction(Map<String, Object> parameters) throws RemoteException;

	// sessions

	/** Creates a session from a delivery file; parameter "executeAfterInit" "true" also runs it. */
	String initSessionWithStream(InputStream delivery, Map<String, Object> parameters) throws RemoteException;

	/**
	 * Creates and runs a session of a stored delivery: "deliveryName", "repository", "sessionName", "configuration",
	 * "variables" (parameter values by "/*&#47;NAME" or NAME), "logLevel", "launchMode".
	 */
	String executeDelivery(Map<String, Object> parameters) throws RemoteException;

	int executeSession(String sessionId) throws RemoteException;

	int restartSession(String sessionId) throws RemoteException;

	int stopSession(String sessionId, boolean isMain) throws RemoteException;

	int deleteSession(String sessionId) throws RemoteException;

	/** Deletes the ended sessions that began before the date; returns how many. */
	int purgeLogs(Date date) throws RemoteException;

	/** Criteria: "nbSessions", "filter", "statusList", "guestHost", "currentEngine". */
	Map<String, Map<String, Object>> getLstSession(Map<String, Object> criteria) throws RemoteException;

	Map<String, Object> getSessionInfo(String sessionId) throws RemoteException;

	Map<String, Map<String, Object>> getLstRootSessionVariables(String sessionId) throws RemoteException;

	Map<String, Map<String, Object>> getLstSessionErrors(String sessionId) throws RemoteException;

	Map<String, Map<String, Object>> getLstSessionWarnings(String sessionId) throws RemoteException;

	// actions

	String getActionId(String sessionId, String name) throws RemoteException;

	Map<String, Object> getActionInfo(String sessionId, String actionId) throws RemoteException;

	/** "sessionId", "actionId", and "getAltIds" to add the action's instances under "altIds". */
	Map<String, Object> getActionInfo(Map<String, Object> parameters) throws RemoteException;

	int getActionStatus(String sessionId, String actionId) throws RemoteException;

	String getActionCode(String sessionId, String actionId) throws RemoteException;

	Map<String, Map<String, Object>> getActionLstVariables(String sessionId, String actionId) throws RemoteException;

	List<String> getLstChildIds(String sessionId, String actionId) throws RemoteException;

	/** The instances of a delivery step (by its id in the process) in the session, by instance id. */
	Map<String, Map<String, Object>> getLstInstanciatedIds(String sessionId, String actionId) throws RemoteException;

	Map<String, Map<String, Object>> aggregateVariables(String sessionId, String actionId, List<String> variableNames,
			int function, String path) throws RemoteException;

	// schedules

	List<Map<String, Object>> getLstSchedules(String deliveryName) throws RemoteException;

	boolean pauseTrigger(String triggerName, String group) throws RemoteException;

	boolean resumeTrigger(String triggerName, String group) throws RemoteException;

	boolean isTriggerPaused(String triggerName, String group) throws RemoteException;

	// console

	/** Runs one console command line on the engine and returns its output. */
	String executeCommand(String line) throws RemoteException;
}
