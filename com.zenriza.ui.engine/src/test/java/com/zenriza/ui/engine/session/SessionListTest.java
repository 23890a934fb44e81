/*
 * Replays the Sessions view's polling: each poll hands the current engine rows to a fresh
 * EngineServerWrapper and synchronises the converted sessions into one SessionList. A recording
 * listener turns the list's notifications into strings, so the tests can check the tree shape and
 * exactly which add, remove, update and refresh events a poll fires.
 */
package com.zenriza.ui.engine.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.ui.engine.EngineServerWrapper;
import com.zenriza.ui.engine.TestEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SessionListTest {

	/**
	 * Insertion order is kept, so the engine listing returns rows in the order the test adds them.
	 * The first test deliberately lists a child before its parent.
	 */
	private final Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
	/**
	 * JUnit creates a new instance for each test method, so each test starts with an empty list,
	 * rows and events.
	 */
	private final SessionList list = new SessionList();
	private final List<String> events = new ArrayList<>();

	@BeforeAll
	static void plugin() throws Exception {
		TestEngine.startPlugin();
	}

	private void row(String id, int status, String parentId) {
		Map<String, Object> row = new HashMap<>();
		row.put("id", id);
		row.put("name", "delivery " + id);
		row.put("status", status);
		row.put("iter", 1);
		row.put("beginDate", new Date(0));
		// Rows with status 2 get no end date, and all other statuses end at Date(10).
		row.put("endDate", status == 2 ? null : new Date(10));
		row.put("parentSessionId", parentId);
		rows.put(id, row);
	}

	/** One poll of the Sessions view: the engine's listing synchronised into the list. */
	private void poll() throws Exception {
		EngineServerWrapper engine = new EngineServerWrapper(TestEngine.engine(Map.of("getLstSession", args -> rows)));
		// Events are cleared before synchronising, so each assertion sees only the notifications
		// of the latest poll.
		events.clear();
		list.synchronise(engine.getLstSession(new HashMap<>()));
	}

	private Set<String> rootIds() {
		return list.getRootSessions().stream().map(ISessionDataExchange::getId).collect(Collectors.toSet());
	}

	private void record() {
		list.addChangeListener(new ISessionListViewer() {
			public void addSessions(Object[] sessions) {
				for (Object s : sessions) events.add("add " + ((ISessionDataExchange) s).getId());
			}
			public void removeSessions(Object[] sessions) {
				for (Object s : sessions) events.add("remove " + ((ISessionDataExchange) s).getId());
			}
			public void updateSessions(Object[] sessions) {
				for (Object s : sessions) events.add("update " + ((ISessionDataExchange) s).getId());
			}
			public void removeAllSessions() {
				events.add("clear");
			}
			// Selection changes are not recorded.
			public void setSelection(ISessionDataExchange session) {
			}
			public void refresh() {
				events.add("refresh");
			}
		});
	}

	@Test
	void childSessionsHangUnderTheirParentAndBecomeRootsWhenItIsDeleted() throws Exception {
		record();
		row("2", 1, "1");
		row("1", 1, null);
		// Although child "2" arrives before parent "1", one poll places it under its parent, so
		// synchronise does not depend on row order.
		poll();
		assertEquals(Set.of("1"), rootIds());
		// getChildrenSession maps a parent id to the ids of its children.
		assertEquals(Set.of("2"), list.getChildrenSession().get("1"));

		rows.remove("1");
		// With its parent deleted, "2" becomes a root. The only events are the parent's removal
		// and one refresh, with no add for the child.
		poll();
		assertEquals(Set.of("2"), rootIds());
		assertEquals(List.of("remove 1", "refresh"), events);
	}

	@Test
	void aSessionThatEndsIsUpdatedInPlace() throws Exception {
		record();
		row("1", 2, null);
		poll();
		ISessionDataExchange shown = list.getAllSessionsMap().get("1");
		// A newly seen session fires an add followed by a refresh.
		assertEquals(List.of("add 1", "refresh"), events);

		row("1", -1, null);
		// A status change keeps the same session object and fires a single update, with no
		// refresh.
		poll();
		assertSame(shown, list.getAllSessionsMap().get("1"));
		assertEquals(-1, shown.getStatus());
		assertEquals(List.of("update 1"), events);

		// the engine dates the end while the status stays the same
		row("1", 2, null);
		// This poll restores status 2. Its events are discarded by the next poll's clear.
		poll();
		rows.get("1").put("endDate", new Date(20));
		// Only the end date differs here, and it is enough to fire an update and to copy the new
		// date into the shown session.
		poll();
		assertEquals(List.of("update 1"), events);
		assertEquals(new Date(20), shown.getEndDate());
	}
}
