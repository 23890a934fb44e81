/*
 * Stand-in for the runtime engine's client API: a runtime as the navigator sees it (repositories,
 * deliveries, schedules), over one engine connection.
 */
package com.zenriza.engine.log.engine;

import com.zenriza.engine.core.IEngineClient;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public class AnalyticsEngineWrapper {

	private final IEngineClient client;

	public AnalyticsEngineWrapper(IEngineClient client) {
		this.client = client;
	}

	public IEngineClient getClient() {
		return client;
	}

	/** Whether the engine still answers. */
	public boolean isConnected() {
		try {
			client.getApiVersion();
			return true;
		} catch (RemoteException e) {
			return false;
		}
	}

	public String getEngineVersion() throws RemoteException {
		return client.getEngineVersion();
	}

	public Map<String, Object> getVersion() throws RemoteException {
		return client.getVersion();
	}

	public Map<String, Object> get(Map<String, Object> question) throws RemoteException {
		return client.get(question);
	}

	public Map<String, Map<String, Object>> getRepositories(String name) throws RemoteException {
		return client.getRepositories(name);
	}

	/** Deliveries of a repository folder (null for the default one), each a map with at least "name". */
	public List<Map<String, Object>> getLstDeliveries(String repository) throws RemoteException {
		return client.getLstDeliveries(repository);
	}

	/** Schedules of a delivery, each a map with "triggerName", "triggerGroup", "jobName", "scheduleName", "deliveryName", "paused". */
	public List<Map<String, Object>> getLstSchedules(String deliveryName) throws RemoteException {
		return client.getLstSchedules(deliveryName);
	}
}
