/*
 * Stand-in for the runtime engine's client API: one engine connection per runtime (host, port, user),
 * opened on demand and opened again once the engine stops answering.
 */
package com.zenriza.engine.log.engine;

import com.drarara.xdi.engine.common.EngineFactory;
import com.zenriza.engine.log.exchange.DeliveryMapWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EngineRegistry {

	private static final Logger LOGGER = Logger.getLogger(EngineRegistry.class.getName());

	private static final EngineRegistry DEFAULT = new EngineRegistry();

	private final Map<String, AnalyticsEngineWrapper> engines = new ConcurrentHashMap<>();

	public static EngineRegistry getDefault() {
		return DEFAULT;
	}

	/**
	 * @throws IOException when the engine cannot be reached or refuses the credentials (see EngineFactory)
	 */
	public AnalyticsEngineWrapper getEngine(String host, int port, String user, String password) throws IOException {
		String key = host + ":" + port + ":" + user + ":" + password;
		AnalyticsEngineWrapper engine = engines.get(key);
		if (engine == null || !engine.isConnected()) {
			Map<String, String> credentials = new HashMap<>();
			if (user != null && !user.isEmpty()) {
				credentials.put("user", user);
				credentials.put("password", password);
			}
			engine = new AnalyticsEngineWrapper(EngineFactory.getEngine(host, port, credentials).getRemoteObject());
			engines.put(key, engine);
		}
		return engine;
	}

	public DeliveryMapWrapper getDelivery(String host, int port, String user, String password, String deliveryName,
			String repository) throws IOException {
		return new DeliveryMapWrapper(getEngine(host, port, user, password).getClient().getDelivery(deliveryName, repository));
	}

	/**
	 * The configurations a run of the delivery can use: its configuration codes (none gives an empty array). The
	 * log level does not change them on this engine.
	 */
	public String[] getDeliveryConfiguration(String host, int port, String user, String password, String deliveryName,
			String repository, String logLevel) throws IOException {
		String codes = getDelivery(host, port, user, password, deliveryName, repository).getConfigurationCode();
		return codes == null || codes.isBlank() ? new String[0] : codes.trim().split(" ");
	}

	/**
	 * @throws java.rmi.ServerException whose detail tells why the engine refused
	 */
	public void deleteDelivery(String host, int port, String user, String password, String deliveryName,
			String repository) throws IOException {
		getEngine(host, port, user, password).getClient().deleteDelivery(deliveryName, repository);
	}

	public void pauseTrigger(String host, int port, String user, String password, String triggerName, String group) {
		try {
			getEngine(host, port, user, password).getClient().pauseTrigger(triggerName, group);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, e.toString(), e);
		}
	}

	public void resumeTrigger(String host, int port, String user, String password, String triggerName, String group) {
		try {
			getEngine(host, port, user, password).getClient().resumeTrigger(triggerName, group);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, e.toString(), e);
		}
	}

	/** False also when the engine cannot be reached. */
	public boolean isSchedulePaused(String host, int port, String user, String password, String triggerName,
			String group) {
		try {
			return getEngine(host, port, user, password).getClient().isTriggerPaused(triggerName, group);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, e.toString(), e);
			return false;
		}
	}

	/** Whether the engine has schedules that can be paused. */
	public boolean isRuntimes17_1_14(String host, int port, String user, String password) {
		return isAtLeast(host, port, user, password, 17, 1, 14);
	}

	/** Whether the engine has delivery repositories and deletes deliveries. */
	public boolean isRuntimes17_4_2(String host, int port, String user, String password) {
		return isAtLeast(host, port, user, password, 17, 4, 2);
	}

	public boolean isRuntimes17_4_2(AnalyticsEngineWrapper engine) {
		return isAtLeast(engine, 17, 4, 2);
	}

	/** Whether the engine lists each schedule with its own trigger. */
	public boolean isRuntimes17_3_0(AnalyticsEngineWrapper engine) {
		return isAtLeast(engine, 17, 3, 0);
	}

	private boolean isAtLeast(String host, int port, String user, String password, int... version) {
		try {
			return isAtLeast(getEngine(host, port, user, password), version);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Compares the leading numbers of the engine version, e.g. "21.0.0" is at least 17.4.2; an engine that
	 * cannot be asked is not.
	 */
	private boolean isAtLeast(AnalyticsEngineWrapper engine, int... version) {
		try {
			String[] parts = engine.getEngineVersion().split("[^0-9]+");
			for (int i = 0; i < version.length; i++) {
				int part = i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
				if (part != version[i]) {
					return part > version[i];
				}
			}
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}
}
