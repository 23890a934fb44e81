/*
 * Stand-in engine server (a plain program standing in for the separate runtime engine, which is not part of
 * this code): the commands of the engine console.
 */
package com.zenriza.engine.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class Console {

	static final String HELP = String.join("\n",
			"help                                   this list",
			"version                                engine and API versions",
			"repositories                           delivery repositories",
			"deliveries [<repository>]              deliveries of a repository",
			"deploy <file.deliv or file.pck>        puts the delivery (each one of a package) into the default repository",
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
		case "deploy":
			Path file = Path.of(line.trim().substring(w[0].length()).trim());
			try {
				if (!file.toString().endsWith(".pck")) {
					return "deployed " + engine.putDelivery(Files.newInputStream(file), Map.of("name", file.getFileName().toString()));
				}
				// a package holds its deliveries at its root
				try (ZipFile zip = new ZipFile(file.toFile())) {
					for (ZipEntry entry : Collections.list(zip.entries())) {
						if (!entry.getName().contains("/") && entry.getName().endsWith(".deliv")) {
							out.append("deployed ").append(engine.putDelivery(zip.getInputStream(entry), Map.of("name", entry.getName()))).append('\n');
						}
					}
				}
			} catch (IOException e) {
				return "Error: cannot deploy " + file + ": " + e;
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
