package com.zenriza.ui.utils;

import com.drarara.xdi.engine.common.EngineFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs deliveries stored on a runtime.
 */
public class DeliveryUtils {

	/**
	 * Runs a stored delivery as a new session, in a background job whose error status tells why a run could not
	 * start.
	 * 
	 * @param sessionName   the session name; null or empty names it after the delivery
	 * @param variables     parameter values by "/*&#47;name", or null for the delivery's defaults
	 * @param configurations the delivery's configuration codes; the session runs with the first, none runs it
	 *                       without one
	 * @param repoDir       the repository folder, null for the default repository
	 * @return the job, already scheduled
	 */
	public static Job executeDelivery(String host, int port, String user, String password, String deliveryName,
			String sessionName, Map<String, Object> variables, String[] configurations, String repoDir,
			String logLevel) {
		Job job = new Job("Executing delivery " + deliveryName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Map<String, String> credentials = new HashMap<>();
				if (user != null && !user.isEmpty()) {
					credentials.put("user", user);
					credentials.put("password", password);
				}
				Map<String, Object> parameters = new HashMap<>();
				parameters.put("deliveryName", deliveryName);
				parameters.put("repository", repoDir);
				parameters.put("sessionName", sessionName);
				parameters.put("configuration",
						configurations != null && configurations.length > 0 && !configurations[0].isEmpty()
								? configurations[0]
								: null);
				parameters.put("variables", variables == null ? null : new HashMap<>(variables));
				parameters.put("logLevel", logLevel);
				try {
					String sessionId = EngineFactory.getEngine(host, port, credentials).getRemoteObject()
							.executeDelivery(parameters);
					return new Status(IStatus.OK, "com.drarara.xdi.designer.core",
							"Delivery " + deliveryName + " runs as session " + sessionId);
				} catch (Exception e) {
					return new Status(IStatus.ERROR, "com.drarara.xdi.designer.core",
							"Failed to execute delivery " + deliveryName + " on " + host + ":" + port, e);
				}
			}
		};
		job.setUser(true);
		job.schedule();
		return job;
	}
}
