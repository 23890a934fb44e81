/*
 * Runs the navigator's runtime, repository and delivery nodes against a local EngineServer started
 * once for the class. start loads three deliveries, one of them into a named repository, and
 * schedules one delivery, keeping its trigger name. The tests then check the synchronizer's status
 * changes and schedule cache, repository and schedule synchronization, and delivery removal on the
 * engine.
 */
package com.torrimex.ui.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.common.objects2.DeliveryRepositoryInfoExchange;
import com.zenriza.engine.log.engine.AnalyticsEngineWrapper;
import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.engine.server.EngineServer;
import com.zenriza.ui.common.resource.IResource;
import com.torrimex.ui.navigator.internal.data.OwnDelivery;
import com.torrimex.ui.navigator.internal.data.OwnRuntime;
import com.torrimex.ui.navigator.internal.data.OwnRuntimeRepositories;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The navigator's runtime, repository and delivery nodes over the engine stand-in, as the
 * synchronizer job and the actions use them.
 */
class NavigatorJobsTest {

	static EngineServer server;
	static int port;
	static IEngineClient client;
	static String ordersTrigger;

	@BeforeAll
	static void start() throws Exception {
		// Each socket bound to port 0 gets a free local port; both are closed before the server
		// binds to them.
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			port = a.getLocalPort();
			server = new EngineServer("127.0.0.1", port, b.getLocalPort(), "admin", "admin", 20);
		}
		server.start();
		client = EngineRegistry.getDefault().getEngine("127.0.0.1", port, "admin", "admin").getClient();
		put("orders", null);
		put("stock", null);
		put("archived", "archive");
		// The command's reply starts with "schedule " followed by the trigger name, so cutting
		// that prefix leaves the name.
		ordersTrigger = client.executeCommand("schedule orders 3600").substring("schedule ".length());
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	static void put(String name, String repository) throws Exception {
		// The delivery file is named after the delivery plus ".deliv"; toDir puts it into a named
		// repository instead of the default one.
		String delivery = "<d:delivery xmlns:d='urn:d' deliveryId='" + name + "' configurationCode='DEV'/>";
		client.putDelivery(new ByteArrayInputStream(delivery.getBytes(StandardCharsets.UTF_8)),
				repository == null ? Map.of("name", name + ".deliv") : Map.of("name", name + ".deliv", "toDir", repository));
	}

	static OwnRuntime runtime(int port, RuntimeSynchronizer synchronizer) {
		// The runtime's id "rt1" is the prefix of every child id asserted below.
		return new OwnRuntime(new NavigatorRuntime.RuntimeBuilder("rt", "127.0.0.1", port, "rt1").user("admin")
				.password("admin").build(), synchronizer);
	}

	static OwnRuntimeRepositories repository(OwnRuntime runtime, String name) throws Exception {
		AnalyticsEngineWrapper engine = EngineRegistry.getDefault().getEngine("127.0.0.1", port, "admin", "admin");
		return new OwnRuntimeRepositories(name, runtime, "rt1/" + name,
				new DeliveryRepositoryInfoExchange(engine.getRepositories(name).get(name)), engine);
	}

	static List<String> ids(IResource resource) {
		return resource.getResources().stream().map(IResource::getResourceId).collect(Collectors.toList());
	}

	@Test
	void synchronizerConnectsAndCachesSchedulesOrKeepsTheFailure() throws Exception {
		RuntimeSynchronizer synchronizer = new RuntimeSynchronizer();
		OwnRuntime good = runtime(port, synchronizer);
		synchronizer.refresh(good);
		// refresh marks the runtime as waiting right away; joining the job waits for the
		// connection and schedule read.
		assertEquals(2, good.getStatus());
		synchronizer.job.join();
		assertEquals(1, good.getStatus());
		assertEquals(ordersTrigger, good.getSchedules("orders").get(0).get("triggerName"));
		assertTrue(good.getSchedules("stock").isEmpty());

		int closed;
		// The socket is closed at once, so nothing listens on this port and the connection fails,
		// leaving status -1.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		OwnRuntime bad = runtime(closed, synchronizer);
		synchronizer.refresh(bad);
		synchronizer.job.join();
		assertEquals(-1, bad.getStatus());
	}

	@Test
	void deliveriesGetTheirSchedulesOnlyInTheDefaultRepository() throws Exception {
		OwnRuntime runtime = runtime(port, new RuntimeSynchronizer());
		OwnRuntimeRepositories defaultRepository = repository(runtime, "default");
		defaultRepository.synchronize(true);
		// Children keep the order in which the engine listed the deliveries; the archived delivery
		// lives in another repository.
		assertEquals(List.of("rt1/default/orders", "rt1/default/stock"), ids(defaultRepository));
		OwnDelivery orders = (OwnDelivery) defaultRepository.getChildren().get("rt1/default/orders");
		assertEquals("default", orders.getRepoDir());
		// Synchronizing the repository deeply reads no schedules; only refreshCache fills them in.
		assertTrue(orders.getResources().isEmpty(), "no schedules before they are read");
		orders.refreshCache();
		assertEquals(List.of("rt1/default/orders/" + ordersTrigger), ids(orders));

		String trigger = client.executeCommand("schedule orders 7200").substring("schedule ".length());
		// The second trigger is added as a node without reading the whole cache again.
		IResource added = orders.synchronizeSchedule("rt1/default/orders/" + trigger);
		assertEquals(trigger, added.getName());
		assertEquals(2, orders.getResources().size());

		// Even with a trigger scheduled in the archive repository, its delivery gets no schedule
		// nodes.
		client.executeCommand("schedule archived 60 archive");
		OwnRuntimeRepositories archive = repository(runtime, "archive");
		archive.synchronize(true);
		OwnDelivery archived = (OwnDelivery) archive.getChildren().get("rt1/archive/archived");
		archived.refreshCache();
		assertTrue(archived.getResources().isEmpty());
	}

	@Test
	void removingADeliveryDeletesItOnTheEngine() throws Exception {
		put("obsolete", null);
		OwnRuntimeRepositories repository = repository(runtime(port, new RuntimeSynchronizer()), "default");
		// Synchronizing without recursion creates the delivery nodes without reading their
		// schedules.
		repository.synchronize(false);
		((OwnDelivery) repository.getChildren().get("rt1/default/obsolete")).remove();
		// The delivery must be gone from the engine's list and from the node's children.
		assertTrue(client.getLstDeliveries(null).stream().noneMatch(d -> "obsolete".equals(d.get("name"))));
		assertTrue(!ids(repository).contains("rt1/default/obsolete"));
	}
}
