/*
 * Stand-in engine server (a plain program standing in for the separate runtime engine, which is not part of
 * this code): the engine the designer calls, with its deliveries, sessions and schedules kept in memory.
 * Running a session walks the steps of its delivery file, one after the other, and records their statuses and
 * variables as it goes.
 */
package com.zenriza.engine.server;

import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.common.CommonVersion;
import com.zenriza.engine.core.common.FunctionType;
import com.zenriza.engine.core.common.ParameterType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

class Engine implements IEngineClient {

	static final String ENGINE_VERSION = "21.0.0";

	// session statuses and action states, as the designer's monitor reads them
	static final int EXECUTED = 1, RUNNING = 2, WITH_ERRORS = -1, KILLED = -2, PREPARED = 10, NEVER_EXECUTED = 0;

	static class Repository {
		final Map<String, Object> info = new LinkedHashMap<>();
		final Map<String, DeliveryFile> deliveries = new LinkedHashMap<>();

		Repository(String name, boolean isDefault) {
			info.put("name", name);
			info.put("dirName", name);
			info.put("type", "File");
			info.put("isDefault", isDefault);
			info.put("isWebservice", "wsdl".equals(name));
		}
	}

	static class Action {
		final Map<String, Object> info = new LinkedHashMap<>();
		final Map<String, Map<String, Object>> variables = new LinkedHashMap<>();
		final List<String> childIds = new ArrayList<>();
		DeliveryFile.Step step;

		String id() {
			return (String) info.get("id");
		}

		String name() {
			return (String) info.get("name");
		}

		int state() {
			return (Integer) info.get("state");
		}
	}

	class Session {
		final Map<String, Object> row = new LinkedHashMap<>();
		final DeliveryFile delivery;
		final Map<String, Action> actions = new LinkedHashMap<>();
		final Map<String, Map<String, Object>> rootVariables = new LinkedHashMap<>();
		final Map<String, Map<String, Object>> errors = new LinkedHashMap<>();
		final Map<String, Map<String, Object>> warnings = new LinkedHashMap<>();
		volatile boolean stopRequested;

		Session(String id, DeliveryFile delivery) {
			this.delivery = delivery;
			row.put("id", id);
			row.put("status", PREPARED);
			// the date the session was prepared, until it runs
			row.put("beginDate", new Date());
			row.put("iter", 1);
			row.put("engineHost", host);
			row.put("enginePort", port);
			row.put("logName", delivery.getName());
			row.put("logType", "Memory");
			row.put("executionMode", "Normal");
			row.put("launchUser", user);
		}

		String id() {
			return (String) row.get("id");
		}

		int status() {
			return (Integer) row.get("status");
		}

		Action root() {
			return actions.get(id() + ".0");
		}
	}

	class Schedule {
		final Map<String, Object> info = new LinkedHashMap<>();

		Schedule(String trigger, String deliveryName, String repository, long seconds) {
			info.put("triggerName", trigger);
			info.put("triggerGroup", "Deliveries");
			info.put("jobName", deliveryName);
			info.put("scheduleName", trigger);
			info.put("deliveryName", deliveryName);
			info.put("repository", repository);
			info.put("intervalSeconds", seconds);
			info.put("paused", Boolean.FALSE);
			info.put("nextFireTime", new Date(System.currentTimeMillis() + seconds * 1000));
		}
	}

	final String host;
	final int port;
	final int httpPort;
	final String user;
	final long stepMillis;

	private final Map<String, Repository> repositories = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final Map<String, Schedule> schedules = new LinkedHashMap<>();
	private final ExecutorService runner = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "session-runner");
		t.setDaemon(true);
		return t;
	});
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "schedules");
		t.setDaemon(true);
		return t;
	});
	private int lastSessionId;
	private int lastSchedule;

	Engine(String host, int port, int httpPort, String user, long stepMillis) {
		this.host = host;
		this.port = port;
		this.httpPort = httpPort;
		this.user = user;
		this.stepMillis = stepMillis;
		repositories.put("default", new Repository("default", true));
	}

	// versions

	@Override
	public String getApiVersion() {
		return CommonVersion.getVersion();
	}

	@Override
	public String getEngineVersion() {
		return ENGINE_VERSION;
	}

	@Override
	public Map<String, Object> getVersion() {
		Map<String, Object> version = new LinkedHashMap<>();
		version.put("branding.engine", ENGINE_VERSION);
		version.put("scheduler", ENGINE_VERSION);
		version.put("common", CommonVersion.getVersion());
		version.put("action", ENGINE_VERSION);
		return version;
	}

	@Override
	public String getHttpEndpoint() {
		return "http://" + host + ":" + httpPort + "/";
	}

	@Override
	public Map<String, Object> get(Map<String, Object> question) {
		Map<String, Object> answer = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : question.entrySet()) {
			if (entry.getKey().equals(FunctionType.testConnection.name())) {
				answer.put(entry.getKey(), testConnection((Map<?, ?>) entry.getValue()));
			} else if (entry.getKey().equals(FunctionType.getMonitoringSummary.name())) {
				answer.put(entry.getKey(), getMonitoringSummary());
			}
		}
		return answer;
	}

	/**
	 * Opens the JDBC URL with the driver this server has; null when it opens, else why not.
	 */
	static String testConnection(Map<?, ?> parameters) {
		String driver = (String) parameters.get(ParameterType.driver.name());
		try {
			if (driver != null && !driver.isEmpty()) {
				Class.forName(driver);
			}
			try (Connection connection = DriverManager.getConnection((String) parameters.get(ParameterType.url.name()),
					(String) parameters.get(ParameterType.user.name()), (String) parameters.get(ParameterType.password.name()))) {
				return null;
			}
		} catch (ClassNotFoundException e) {
			return "No driver " + driver + " on the runtime";
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/** JVM, OS and system figures under the labels the designer's monitor shows. */
	private static Map<String, String> getMonitoringSummary() {
		RuntimeMXBean jvm = ManagementFactory.getRuntimeMXBean();
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		Runtime runtime = Runtime.getRuntime();
		Map<String, String> summary = new LinkedHashMap<>();
		summary.put("JVM", jvm.getVmName() + " " + jvm.getVmVersion());
		summary.put("JVM uptime", jvm.getUptime() + " ms");
		summary.put("JVM vendor", jvm.getVmVendor());
		summary.put("JVM name", jvm.getName());
		summary.put("Live threads", String.valueOf(ManagementFactory.getThreadMXBean().getThreadCount()));
		summary.put("Peak threads", String.valueOf(ManagementFactory.getThreadMXBean().getPeakThreadCount()));
		summary.put("Total classes loaded", String.valueOf(ManagementFactory.getClassLoadingMXBean().getTotalLoadedClassCount()));
		summary.put("Current heap size", String.valueOf(runtime.totalMemory()));
		summary.put("Maximum heap size", String.valueOf(runtime.maxMemory()));
		summary.put("Operating system", os.getName() + " " + os.getVersion());
		summary.put("Architecture", os.getArch());
		summary.put("Number of processors", String.valueOf(os.getAvailableProcessors()));
		return summary;
	}

	// deliveries and repositories

	private Repository repository(String name, boolean create) throws RemoteException {
		String key = name == null || name.isEmpty() ? "default" : name;
		Repository repository = repositories.get(key);
		if (repository == null) {
			for (Repository r : repositories.values()) {
				if (key.equals(r.info.get("dirName"))) {
					return r;
				}
			}
			if (!create) {
				throw new RemoteException("No repository " + key);
			}
			repositories.put(key, repository = new Repository(key, false));
		}
		return repository;
	}

	private DeliveryFile delivery(String name, String repository) throws RemoteException {
		DeliveryFile delivery = repository(repository, false).deliveries.get(name);
		if (delivery == null) {
			throw new RemoteException("No delivery " + name + " in repository " + (repository == null ? "default" : repository));
		}
		return delivery;
	}

	private DeliveryFile read(InputStream in, String fileName) throws RemoteException {
		try (in) {
			return new DeliveryFile(in.readAllBytes(), fileName, stepMillis);
		} catch (IOException | IllegalArgumentException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	@Override
	public synchronized String putDelivery(InputStream in, Map<String, Object> parameters) throws RemoteException {
		String fileName = (String) parameters.get("name");
		DeliveryFile delivery = read(in, fileName);
		String name = fileName == null ? delivery.getName() : fileName.replaceFirst("\\.deliv$", "");
		delivery.info.put("name", name);
		repository((String) parameters.get("toDir"), true).deliveries.put(name, delivery);
		return name;
	}

	@Override
	public synchronized Map<String, Object> getDelivery(String name, String repository) throws RemoteException {
		return delivery(name, repository).info;
	}

	@Override
	public synchronized List<Map<String, Object>> getLstDeliveries(String repository) throws RemoteException {
		List<Map<String, Object>> deliveries = new ArrayList<>();
		for (DeliveryFile delivery : repository(repository, false).deliveries.values()) {
			deliveries.add(delivery.info);
		}
		return deliveries;
	}

	@Override
	public synchronized void deleteDelivery(String name, String repository) throws RemoteException {
		delivery(name, repository);
		repository(repository, false).deliveries.remove(name);
	}

	@Override
	public synchronized Map<String, Map<String, Object>> getRepositories(String name) throws RemoteException {
		Map<String, Map<String, Object>> answer = new LinkedHashMap<>();
		for (Map.Entry<String, Repository> entry : repositories.entrySet()) {
			if (name == null || name.equals(entry.getKey())) {
				answer.put(entry.getKey(), entry.getValue().info);
			}
		}
		return answer;
	}

	@Override
	public synchronized String soapServerAction(Map<String, Object> parameters) throws RemoteException {
		if (!"build".equals(parameters.get("action"))) {
			throw new RemoteException("Unknown web service action " + parameters.get("action"));
		}
		Repository ws = repositories.get("wsdl");
		int count = ws == null ? 0 : ws.deliveries.size();
		return "Web services built: " + count;
	}

	// sessions

	/** A prepared session; variables give parameter values by "/*&#47;NAME" or by NAME. */
	private Session newSession(DeliveryFile delivery, String name, String configuration, String launchMode,
			String guestHost, Map<?, ?> variables) {
		Session session = new Session(String.valueOf(++lastSessionId), delivery);
		session.row.put("name", name == null || name.isEmpty() ? delivery.getName() : name);
		session.row.put("configuration", configuration);
		session.row.put("launchMode", launchMode);
		session.row.put("guestHost", guestHost);
		Action root = newAction(session, session.id() + ".0", delivery.processName, (String) delivery.info.get("processId"), null);
		for (DeliveryFile.Step step : delivery.steps) {
			Action action = newAction(session, session.id() + "." + session.actions.size(), delivery.processName + "/" + step.name, step.id, root);
			action.step = step;
		}
		putVariable(session.rootVariables, "CORE_ROOT_ID", root.id(), "String");
		putVariable(session.rootVariables, "CORE_ROOT", root.name(), "String");
		for (Map.Entry<String, Object> parameter : delivery.parameters.entrySet()) {
			Object value = ((Map<?, ?>) parameter.getValue()).get("value");
			if (variables != null && variables.containsKey("/*/" + parameter.getKey())) {
				value = variables.get("/*/" + parameter.getKey());
			} else if (variables != null && variables.containsKey(parameter.getKey())) {
				value = variables.get(parameter.getKey());
			}
			putVariable(session.rootVariables, parameter.getKey(), String.valueOf(value), "String");
		}
		sessions.put(session.id(), session);
		return session;
	}

	private static Action newAction(Session session, String id, String name, String srcId, Action parent) {
		Action action = new Action();
		action.info.put("id", id);
		action.info.put("name", name);
		action.info.put("srcId", srcId);
		action.info.put("parentId", parent == null ? null : parent.id());
		action.info.put("state", NEVER_EXECUTED);
		if (parent != null) {
			parent.childIds.add(id);
		}
		session.actions.put(id, action);
		return action;
	}

	private static void putVariable(Map<String, Map<String, Object>> variables, String name, Object value, String type) {
		Map<String, Object> variable = new LinkedHashMap<>();
		variable.put("name", name);
		variable.put("value", value == null ? null : String.valueOf(value));
		variable.put("source", value == null ? null : String.valueOf(value));
		variable.put("type", type);
		variable.put("realTimeReport", Boolean.FALSE);
		variables.put(name, variable);
	}

	private Session session(String sessionId) throws RemoteException {
		Session session = sessions.get(sessionId);
		if (session == null) {
			throw new RemoteException("No session " + sessionId);
		}
		return session;
	}

	@Override
	public synchronized String initSessionWithStream(InputStream in, Map<String, Object> parameters) throws RemoteException {
		DeliveryFile delivery = read(in, (String) parameters.get("fileName"));
		Session session = newSession(delivery, null, delivery.configuration(), (String) parameters.get("launchMode"),
				(String) parameters.get("guestHost"), null);
		if ("true".equals(parameters.get("executeAfterInit"))) {
			start(session);
		}
		return session.id();
	}

	@Override
	public synchronized String executeDelivery(Map<String, Object> parameters) throws RemoteException {
		DeliveryFile delivery = delivery((String) parameters.get("deliveryName"), (String) parameters.get("repository"));
		Session session = newSession(delivery, (String) parameters.get("sessionName"), (String) parameters.get("configuration"),
				parameters.get("launchMode") == null ? "DELIVERY" : (String) parameters.get("launchMode"),
				(String) parameters.get("guestHost"), (Map<?, ?>) parameters.get("variables"));
		start(session);
		return session.id();
	}

	/** Runs the steps not executed yet, in a thread of their own. */
	private void start(Session session) {
		session.stopRequested = false;
		session.row.put("status", RUNNING);
		session.row.put("beginDate", new Date());
		session.row.put("endDate", null);
		session.row.put("failureCauseActionId", null);
		session.root().info.put("state", RUNNING);
		runner.submit(() -> run(session));
	}

	private void run(Session session) {
		int status = EXECUTED;
		for (Action action : new ArrayList<>(session.actions.values())) {
			if (action.step == null || action.state() == EXECUTED) {
				continue;
			}
			DeliveryFile.Step step = action.step;
			Date begin = new Date();
			synchronized (this) {
				action.info.put("state", RUNNING);
				action.info.put("beginDate", begin);
				putVariable(action.variables, action.name() + "/CORE_BEGIN_DATE", begin, "Date");
				putVariable(action.variables, action.name() + "/CORE_ACTION_TXT", step.code != null ? step.code : "step " + step.name, "String");
			}
			try {
				long end = System.currentTimeMillis() + step.duration;
				while (!session.stopRequested && System.currentTimeMillis() < end) {
					Thread.sleep(Math.min(50, step.duration));
				}
			} catch (InterruptedException e) {
				session.stopRequested = true;
			}
			synchronized (this) {
				Date endDate = new Date();
				action.info.put("endDate", endDate);
				putVariable(action.variables, action.name() + "/CORE_END_DATE", endDate, "Date");
				putVariable(action.variables, action.name() + "/CORE_DURATION", endDate.getTime() - begin.getTime(), "Long");
				if (session.stopRequested) {
					action.info.put("state", KILLED);
					status = KILLED;
					break;
				}
				if (step.error != null) {
					action.info.put("state", WITH_ERRORS);
					putVariable(action.variables, action.name() + "/CORE_RET_MESS", step.error, "String");
					putVariable(action.variables, action.name() + "/CORE_STACK_TRACE", step.error + "\n\tat " + action.name(), "String");
					putVariable(session.errors, action.name() + "/CORE_RET_MESS", step.error, "String");
					putVariable(session.rootVariables, "CORE_SESSION_FAILURE_CAUSE_ACTION_ID", action.id(), "String");
					session.row.put("failureCauseActionId", action.id());
					status = WITH_ERRORS;
					break;
				}
				action.info.put("state", EXECUTED);
				putVariable(action.variables, action.name() + "/CORE_NB_ROWS", step.rows, "Long");
				putVariable(action.variables, action.name() + "/CORE_RET_MESS", "OK", "String");
				if (step.warning != null) {
					putVariable(session.warnings, action.name() + "/CORE_RET_MESS", step.warning, "String");
				}
			}
		}
		synchronized (this) {
			session.root().info.put("state", status);
			session.row.put("status", status);
			session.row.put("endDate", new Date());
		}
	}

	private static boolean isRunning(Session session) {
		return session.status() == RUNNING;
	}

	@Override
	public synchronized int executeSession(String sessionId) throws RemoteException {
		Session session = session(sessionId);
		if (session.status() != PREPARED) {
			return -1;
		}
		start(session);
		return 0;
	}

	@Override
	public synchronized int restartSession(String sessionId) throws RemoteException {
		Session session = session(sessionId);
		if (isRunning(session) || session.status() == PREPARED) {
			return -1;
		}
		for (Action action : session.actions.values()) {
			if (action.step != null && action.state() != EXECUTED) {
				action.info.put("state", NEVER_EXECUTED);
			}
		}
		session.errors.clear();
		session.rootVariables.remove("CORE_SESSION_FAILURE_CAUSE_ACTION_ID");
		session.row.put("iter", (Integer) session.row.get("iter") + 1);
		start(session);
		return 0;
	}

	@Override
	public synchronized int stopSession(String sessionId, boolean isMain) throws RemoteException {
		Session session = session(sessionId);
		if (!isRunning(session)) {
			return -1;
		}
		session.stopRequested = true;
		return 0;
	}

	@Override
	public synchronized int deleteSession(String sessionId) throws RemoteException {
		Session session = sessions.remove(sessionId);
		if (session == null) {
			return 0;
		}
		session.stopRequested = true;
		return 1;
	}

	@Override
	public synchronized int purgeLogs(Date date) {
		int count = 0;
		for (Session session : new ArrayList<>(sessions.values())) {
			Date begin = (Date) session.row.get("beginDate");
			if (!isRunning(session) && (begin == null || !begin.after(date))) {
				sessions.remove(session.id());
				count++;
			}
		}
		return count;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Map<String, Object>> getLstSession(Map<String, Object> criteria) {
		String filter = (String) criteria.get("filter");
		Pattern name = filter == null || filter.isBlank() ? null
				: Pattern.compile(".*" + Pattern.quote(filter.trim()).replace("*", "\\E.*\\Q") + ".*", Pattern.CASE_INSENSITIVE);
		List<Integer> statusList = (List<Integer>) criteria.get("statusList");
		String guestHost = (String) criteria.get("guestHost");
		int nbSessions = criteria.get("nbSessions") instanceof Integer ? (Integer) criteria.get("nbSessions") : 0;
		List<Session> newestFirst = new ArrayList<>(sessions.values());
		Collections.reverse(newestFirst);
		Map<String, Map<String, Object>> answer = new LinkedHashMap<>();
		for (Session session : newestFirst) {
			if ((name == null || name.matcher((String) session.row.get("name")).matches())
					&& (statusList == null || statusList.isEmpty() || statusList.contains(session.status()))
					&& (guestHost == null || guestHost.equals(session.row.get("guestHost")))
					&& (nbSessions <= 0 || answer.size() < nbSessions)) {
				answer.put(session.id(), new LinkedHashMap<>(session.row));
			}
		}
		return answer;
	}

	@Override
	public synchronized Map<String, Object> getSessionInfo(String sessionId) {
		Session session = sessions.get(sessionId);
		return session == null ? null : new LinkedHashMap<>(session.row);
	}

	@Override
	public synchronized Map<String, Map<String, Object>> getLstRootSessionVariables(String sessionId) throws RemoteException {
		return new LinkedHashMap<>(session(sessionId).rootVariables);
	}

	@Override
	public synchronized Map<String, Map<String, Object>> getLstSessionErrors(String sessionId) throws RemoteException {
		return new LinkedHashMap<>(session(sessionId).errors);
	}

	@Override
	public synchronized Map<String, Map<String, Object>> getLstSessionWarnings(String sessionId) throws RemoteException {
		return new LinkedHashMap<>(session(sessionId).warnings);
	}

	// actions

	private Action action(String sessionId, String actionId) throws RemoteException {
		return session(sessionId).actions.get(actionId);
	}

	@Override
	public synchronized String getActionId(String sessionId, String name) throws RemoteException {
		for (Action action : session(sessionId).actions.values()) {
			if (action.name().equals(name)) {
				return action.id();
			}
		}
		return null;
	}

	@Override
	public synchronized Map<String, Object> getActionInfo(String sessionId, String actionId) throws RemoteException {
		Action action = action(sessionId, actionId);
		return action == null ? null : new LinkedHashMap<>(action.info);
	}

	/** The "compilation" alt id of an action names the process its delivery was made from. */
	@Override
	public synchronized Map<String, Object> getActionInfo(Map<String, Object> parameters) throws RemoteException {
		Session session = session((String) parameters.get("sessionId"));
		Map<String, Object> info = getActionInfo(session.id(), (String) parameters.get("actionId"));
		if (info != null && Boolean.TRUE.equals(parameters.get("getAltIds"))) {
			Map<String, Object> compilation = new LinkedHashMap<>();
			compilation.put("id", session.delivery.info.get("processId"));
			compilation.put("name", session.delivery.processName);
			Map<String, Map<String, Object>> altIds = new LinkedHashMap<>();
			altIds.put("compilation", compilation);
			info.put("altIds", altIds);
		}
		return info;
	}

	@Override
	public synchronized int getActionStatus(String sessionId, String actionId) throws RemoteException {
		Action action = action(sessionId, actionId);
		return action == null ? -1000 : action.state();
	}

	@Override
	public synchronized String getActionCode(String sessionId, String actionId) throws RemoteException {
		Action action = action(sessionId, actionId);
		return action == null || action.step == null ? null : action.step.code;
	}

	@Override
	public synchronized Map<String, Map<String, Object>> getActionLstVariables(String sessionId, String actionId) throws RemoteException {
		Action action = action(sessionId, actionId);
		return action == null ? null : new LinkedHashMap<>(action.variables);
	}

	@Override
	public synchronized List<String> getLstChildIds(String sessionId, String actionId) throws RemoteException {
		Action action = action(sessionId, actionId);
		return action == null ? null : new ArrayList<>(action.childIds);
	}

	@Override
	public synchronized Map<String, Map<String, Object>> getLstInstanciatedIds(String sessionId, String actionId) throws RemoteException {
		Map<String, Map<String, Object>> instances = new LinkedHashMap<>();
		for (Action action : session(sessionId).actions.values()) {
			if (actionId != null && actionId.equals(action.info.get("srcId"))) {
				Map<String, Object> instance = new LinkedHashMap<>();
				instance.put("id", action.id());
				instance.put("name", action.name());
				instance.put("srcId", actionId);
				instances.put(action.id(), instance);
			}
		}
		return instances;
	}

	/**
	 * Function 1 sums the numeric variables of those short names over the action and its children.
	 */
	@Override
	public synchronized Map<String, Map<String, Object>> aggregateVariables(String sessionId, String actionId,
			List<String> variableNames, int function, String path) throws RemoteException {
		Action action = action(sessionId, actionId);
		if (action == null || function != 1) {
			return null;
		}
		List<Action> actions = new ArrayList<>();
		actions.add(action);
		for (String childId : action.childIds) {
			actions.add(action(sessionId, childId));
		}
		Map<String, Map<String, Object>> sums = new LinkedHashMap<>();
		for (String variableName : variableNames) {
			long sum = 0;
			boolean found = false;
			for (Action a : actions) {
				Map<String, Object> variable = a.variables.get(a.name() + "/" + variableName);
				if (variable != null && ("Long".equals(variable.get("type")) || "Integer".equals(variable.get("type")))) {
					sum += Long.parseLong((String) variable.get("value"));
					found = true;
				}
			}
			if (found) {
				putVariable(sums, variableName, sum, "Long");
			}
		}
		return sums;
	}

	// schedules

	@Override
	public synchronized List<Map<String, Object>> getLstSchedules(String deliveryName) {
		List<Map<String, Object>> answer = new ArrayList<>();
		for (Schedule schedule : schedules.values()) {
			if (deliveryName == null || deliveryName.equals(schedule.info.get("deliveryName"))) {
				answer.add(new LinkedHashMap<>(schedule.info));
			}
		}
		return answer;
	}

	private Schedule schedule(String triggerName) throws RemoteException {
		Schedule schedule = schedules.get(triggerName);
		if (schedule == null) {
			throw new RemoteException("No schedule " + triggerName);
		}
		return schedule;
	}

	@Override
	public synchronized boolean pauseTrigger(String triggerName, String group) throws RemoteException {
		schedule(triggerName).info.put("paused", Boolean.TRUE);
		return true;
	}

	@Override
	public synchronized boolean resumeTrigger(String triggerName, String group) throws RemoteException {
		schedule(triggerName).info.put("paused", Boolean.FALSE);
		return true;
	}

	@Override
	public synchronized boolean isTriggerPaused(String triggerName, String group) throws RemoteException {
		return (Boolean) schedule(triggerName).info.get("paused");
	}

	/** Runs the delivery every so many seconds while the schedule is not paused. */
	synchronized String addSchedule(String deliveryName, String repository, long seconds) throws RemoteException {
		delivery(deliveryName, repository);
		String trigger = deliveryName + "-" + (++lastSchedule);
		Schedule schedule = new Schedule(trigger, deliveryName, repository, seconds);
		schedules.put(trigger, schedule);
		timer.scheduleAtFixedRate(() -> fire(schedule), seconds, seconds, TimeUnit.SECONDS);
		return trigger;
	}

	private synchronized void fire(Schedule schedule) {
		long seconds = (Long) schedule.info.get("intervalSeconds");
		schedule.info.put("nextFireTime", new Date(System.currentTimeMillis() + seconds * 1000));
		if (Boolean.TRUE.equals(schedule.info.get("paused"))) {
			return;
		}
		try {
			DeliveryFile delivery = delivery((String) schedule.info.get("deliveryName"), (String) schedule.info.get("repository"));
			start(newSession(delivery, null, delivery.configuration(), "SCHEDULE", null, null));
		} catch (RemoteException e) {
			schedule.info.put("paused", Boolean.TRUE);
		}
	}

	// pages

	/** A copy of the session's row and of its actions, or null. */
	synchronized Object[] snapshot(String sessionId) {
		Session session = sessions.get(sessionId);
		if (session == null) {
			return null;
		}
		List<Map<String, Object>> actions = new ArrayList<>();
		for (Action action : session.actions.values()) {
			actions.add(new LinkedHashMap<>(action.info));
		}
		return new Object[] { new LinkedHashMap<>(session.row), actions };
	}

	// console

	@Override
	public String executeCommand(String line) throws RemoteException {
		return Console.execute(this, line);
	}
}
