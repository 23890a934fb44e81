package com.zenriza.engine.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.engine.common.EngineFactory;
import com.zenriza.engine.common.security.PrivilegeException;
import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.common.FunctionType;
import com.zenriza.engine.core.common.ParameterType;
import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.engine.core.common.objects2.SessionDataExchange;
import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.engine.log.exchange.DeliveryMapWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.rmi.ServerException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The engine stand-in started on free localhost ports, called through the client API the way the designer calls it.
 */
class EngineServerTest {

	/** Shaped as core's delivery.procToDeliv writes it, plus a connection and the stand-in's step attributes. */
	static final String DELIVERY = "<deliv:delivery xmlns:deliv='urn:delivery' deliveryId='load' processId='proc-1' processName='Load'"
			+ " configurationCode='DEV PROD' packageId='' version='1' buildUser='ann' deliveryDate='2026-12-17T10:00:00'>"
			+ "<deliv:parameter name='TABLE' value='T1'/>"
			+ "<deliv:connection name='DB'><deliv:param name='JDBC.URL' value='jdbc:h2:mem:x'/><deliv:transaction name='tx'/></deliv:connection>"
			+ "<deliv:step id='s1' name='Read' type='read' rows='7' duration='20'/>"
			+ "<deliv:step id='s2' name='Write' rows='5' duration='20' warning='slow disk'/>"
			+ "</deliv:delivery>";

	static EngineServer server;
	static int port;
	static int httpPort;

	@BeforeAll
	static void start() throws IOException {
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			port = a.getLocalPort();
			httpPort = b.getLocalPort();
		}
		server = new EngineServer("127.0.0.1", port, httpPort, "admin", "secret", 20);
		server.start();
	}

	@AfterAll
	static void stop() throws IOException {
		server.stop();
	}

	static IEngineClient client() throws IOException {
		return EngineFactory.getEngine("localhost", port, Map.of("user", "admin", "password", "secret")).getRemoteObject();
	}

	static ISessionDataExchange waitForEnd(IEngineClient client, String sessionId) throws Exception {
		for (int i = 0; i < 200; i++) {
			ISessionDataExchange session = new SessionDataExchange(client.getSessionInfo(sessionId));
			if (session.getEndDate() != null) {
				return session;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("session " + sessionId + " did not end");
	}

	static String put(IEngineClient client, String name, String content) throws IOException {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("name", name + ".deliv");
		return client.putDelivery(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), parameters);
	}

	@Test
	void putDeliveryRunItAndListTheSessionWithItsActions() throws Exception {
		IEngineClient client = client();
		put(client, "load", DELIVERY);
		DeliveryMapWrapper delivery = EngineRegistry.getDefault().getDelivery("localhost", port, "admin", "secret", "load", null);
		assertEquals("DEV PROD", delivery.getConfigurationCode());
		assertEquals(null, delivery.getDescription());
		assertEquals(2026 - 1900, delivery.getDeliveryDate().getYear());
		assertEquals("T1", ((Map<?, ?>) delivery.getParameters().get("TABLE")).get("value"));
		assertEquals(List.of("tx"), delivery.getConnections().get("DB").get("transaction"));

		Map<String, Object> run = new HashMap<>();
		run.put("deliveryName", "load");
		run.put("configuration", "PROD");
		run.put("variables", new HashMap<>(Map.of("/*/TABLE", "T2")));
		String sessionId = client.executeDelivery(run);
		assertEquals(1, waitForEnd(client, sessionId).getStatus());

		ISessionDataExchange listed = SessionDataExchange.getSession(client.getLstSession(new HashMap<>(Map.of("filter", "lo*"))).get(sessionId));
		assertEquals("load", listed.getName());
		assertEquals("PROD", listed.getConfiguration());
		assertEquals("T2", client.getLstRootSessionVariables(sessionId).get("TABLE").get("value"));
		String rootId = (String) client.getLstRootSessionVariables(sessionId).get("CORE_ROOT_ID").get("value");
		List<String> steps = client.getLstChildIds(sessionId, rootId);
		assertEquals(2, steps.size());
		assertEquals("Load/Read", client.getActionInfo(sessionId, steps.get(0)).get("name"));
		assertEquals(1, client.getActionStatus(sessionId, steps.get(1)));
		assertEquals(steps.get(0), client.getLstInstanciatedIds(sessionId, "s1").keySet().iterator().next());
		assertEquals("12", client.aggregateVariables(sessionId, rootId, List.of("CORE_NB_ROWS"), 1, "./").get("CORE_NB_ROWS").get("value"));
		assertEquals("slow disk", client.getLstSessionWarnings(sessionId).get("Load/Write/CORE_RET_MESS").get("value"));

		String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(client.getHttpEndpoint()
				+ "graphSession/graph.html?sessionId=" + sessionId + "&stepId=" + rootId)).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(page.contains("clickHandler('" + sessionId + "','" + steps.get(1) + "','s2','Load/Write')"), page);
	}

	@Test
	void failingStepEndsTheSessionWithItsErrorAndRestartRunsWhatIsLeft() throws Exception {
		IEngineClient client = client();
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("fileName", "broken.deliv");
		String sessionId = client.initSessionWithStream(new ByteArrayInputStream(DELIVERY.replace("warning='slow disk'",
				"error='table missing'").getBytes(StandardCharsets.UTF_8)), parameters);
		assertEquals(10, new SessionDataExchange(client.getSessionInfo(sessionId)).getStatus());
		assertEquals(0, client.executeSession(sessionId));
		ISessionDataExchange session = waitForEnd(client, sessionId);
		assertEquals(-1, session.getStatus());
		assertEquals("Load/Write", client.getActionInfo(sessionId, session.getFailureCauseActionId()).get("name"));
		assertEquals("table missing", client.getLstSessionErrors(sessionId).get("Load/Write/CORE_RET_MESS").get("value"));
		String read = client.getActionId(sessionId, "Load/Read");

		assertEquals(0, client.restartSession(sessionId));
		session = waitForEnd(client, sessionId);
		assertEquals(2, session.getIter());
		assertEquals(1, client.getActionStatus(sessionId, read));
		assertEquals(1, client.deleteSession(sessionId));
		assertNull(client.getSessionInfo(sessionId));
	}

	@Test
	void schedulesPauseAndResume() throws Exception {
		IEngineClient client = client();
		put(client, "nightly", DELIVERY);
		String trigger = client.executeCommand("schedule nightly 3600").substring("schedule ".length());
		EngineRegistry registry = EngineRegistry.getDefault();
		assertEquals(trigger, registry.getEngine("localhost", port, "admin", "secret").getLstSchedules("nightly").get(0).get("triggerName"));
		registry.pauseTrigger("localhost", port, "admin", "secret", trigger, "Deliveries");
		assertTrue(registry.isSchedulePaused("localhost", port, "admin", "secret", trigger, "Deliveries"));
		registry.resumeTrigger("localhost", port, "admin", "secret", trigger, "Deliveries");
		assertTrue(!registry.isSchedulePaused("localhost", port, "admin", "secret", trigger, "Deliveries"));
	}

	@Test
	void testConnectionAnswersFromTheJdbcParameters() throws Exception {
		IEngineClient client = client();
		Map<String, Object> parameters = new HashMap<>();
		parameters.put(ParameterType.url.name(), "jdbc:h2:mem:check");
		parameters.put(ParameterType.driver.name(), "org.h2.Driver");
		assertNull(client.get(Map.of(FunctionType.testConnection.name(), parameters)).get(FunctionType.testConnection.name()));
		parameters.put(ParameterType.url.name(), "jdbc:nosuchdb://here");
		assertTrue(((String) client.get(Map.of(FunctionType.testConnection.name(), parameters)).get(FunctionType.testConnection.name()))
				.contains("No suitable driver"));
	}

	@Test
	void deletingAnUnknownDeliveryIsRefusedWithTheReason() {
		ServerException e = assertThrows(ServerException.class,
				() -> EngineRegistry.getDefault().deleteDelivery("localhost", port, "admin", "secret", "nothing", "default"));
		assertTrue(e.detail.getMessage().contains("No delivery nothing"));
	}

	@Test
	void wrongPortOrPasswordFailAsTheMonitorExpects() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertThrows(java.rmi.ConnectException.class, () -> EngineFactory.getEngine("localhost", closedPort, Map.of()));
		IOException e = assertThrows(IOException.class,
				() -> EngineFactory.getEngine("localhost", port, Map.of("user", "admin", "password", "wrong")));
		assertTrue(e.getMessage().contains("401"));
		assertInstanceOf(PrivilegeException.class, e.getCause());
	}
}
