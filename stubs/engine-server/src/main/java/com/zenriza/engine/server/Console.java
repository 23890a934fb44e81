/*
 * Stand-in engine server (a plain program standing in for the separate runtime engine, which is not part of
 * this code): the commands of the engine console.
 */
package com.zenriza.engine.server;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Console {

	static final String HELP = String.join("\n",
			"help                                   this list",
			"version                                engine and API versions",
			"repositories                           delivery repositories",
			"deliveries [<repository>]              deliveries of a repository",
			"run <delivery> [<repository>]          runs a delivery as a new session",
			"sessions                               sessions, newest first",
			"session <id>                           actions of a session",
			"stop|restart|delete <id>               acts on a session",
			"schedules                              schedules of all deliveries",
			"schedule <delivery> <seconds> [<repository>]  runs a delivery every so many seconds",
			"pause|resume <trigger>                 pauses or resumes a schedule");

	static String execute(Engine engine, String line) throws RemoteException {
		String[] w = line.trim().split("\\s+");
		StringBuilder out = new StringBuilder();
		switch (w[0]) {
		case "help":
			return HELP;
		case "version":
			return "engine " + engine.getEngineVersion() + ", API " + engine.getApiVersion();
		case "repositories":
			engine.getRepositories(null).forEach((key, repo) -> out.append(key).append(" (").append(repo.get("type"))
					.append(Boolean.TRUE.equals(repo.get("isDefault")) ? ", default" : "")
					.append(Boolean.TRUE.equals(repo.get("isWebservice")) ? ", web services" : "").append(")\n"));
			break;
		case "deliveries":
			for (Map<String, Object> delivery : engine.getLstDeliveries(arg(w, 1))) {
				out.append(delivery.get("name")).append("  configurations: ").append(delivery.get("configurationCode")).append('\n');
			}
			break;
		case "run":
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("deliveryName", need(w, 1));
			parameters.put("repository", arg(w, 2));
			parameters.put("launchMode", "CONSOLE");
			return "session " + engine.executeDelivery(parameters);
		case "sessions":
			engine.getLstSession(new HashMap<>()).values().forEach(row -> out.append(row.get("id")).append("  ")
					.append(row.get("name")).append("  status ").append(row.get("status")).append("  begin ")
					.append(row.get("beginDate")).append("  end ").append(row.get("endDate")).append('\n'));
			break;
		case "session":
			Object[] snapshot = engine.snapshot(need(w, 1));
			if (snapshot == null) {
				return "No session " + w[1];
			}
			for (Map<String, Object> action : (List<Map<String, Object>>) snapshot[1]) {
				out.append(action.get("id")).append("  ").append(action.get("name")).append("  state ").append(action.get("state")).append('\n');
			}
			break;
		case "stop":
			return "stop: " + engine.stopSession(need(w, 1), true);
		case "restart":
			return "restart: " + engine.restartSession(need(w, 1));
		case "delete":
			return "deleted: " + engine.deleteSession(need(w, 1));
		case "schedules":
			for (Map<String, Object> schedule : engine.getLstSchedules(null)) {
				out.append(schedule.get("triggerName")).append("  ").append(schedule.get("deliveryName")).append("  every ")
						.append(schedule.get("intervalSeconds")).append(" s").append(Boolean.TRUE.equals(schedule.get("paused")) ? "  paused" : "")
						.append('\n');
			}
			break;
		case "schedule":
			return "schedule " + engine.addSchedule(need(w, 1), arg(w, 3), Long.parseLong(need(w, 2)));
		case "pause":
			engine.pauseTrigger(need(w, 1), "Deliveries");
			return "paused " + w[1];
		case "resume":
			engine.resumeTrigger(need(w, 1), "Deliveries");
			return "resumed " + w[1];
		default:
			return "Unknown command " + w[0] + "; help lists the commands";
		}
		return out.length() == 0 ? "(none)" : out.toString().stripTrailing();
	}

	private static String arg(String[] words, int i) {
		return i < words.length ? words[i] : null;
	}

	private static String need(String[] words, int i) throws RemoteException {
		if (i >= words.length) {
			throw new RemoteException("Missing argument; help lists the commands");
		}
		return words[i];
	}
}
