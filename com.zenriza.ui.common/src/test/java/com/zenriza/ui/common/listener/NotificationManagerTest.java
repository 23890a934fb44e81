/*
 * Checks that getInstance always returns the same manager, and that schedule creation chains the
 * listeners: each one's addSchedule gets the resource the previous one returned, and the last
 * answer is the result. Listeners and resources are dynamic proxies, so no workspace is needed.
 */
package com.zenriza.ui.common.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenriza.ui.common.resource.IResource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The one notification manager, and the order it tells its listeners in.
 */
class NotificationManagerTest {

	/** A listener whose addSchedule records the folder it gets and answers its own. */
	static NavigatorListener listener(List<Object> calls, IResource answer) {
		return (NavigatorListener) Proxy.newProxyInstance(NavigatorListener.class.getClassLoader(),
				new Class<?>[] { NavigatorListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("addSchedule")) {
						calls.add(args[0]);
						return answer;
					}
					// equals answers by identity so the manager can find and remove this proxy;
					// every other call returns null.
					return method.getName().equals("equals") ? proxy == args[0] : null;
				});
	}

	static IResource resource() {
		return (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(), new Class<?>[] { IResource.class },
				(proxy, method, args) -> null);
	}

	@Test
	void scheduleCreationPassesEachListenerTheFolderOfThePreviousOne() {
		NotificationManager manager = NotificationManager.getInstance();
		assertSame(manager, NotificationManager.getInstance());
		List<Object> calls = new ArrayList<>();
		IResource folder = resource(), first = resource(), second = resource();
		NavigatorListener a = listener(calls, first), b = listener(calls, second), removed = listener(calls, null);
		manager.addNavigatorListener(a);
		manager.addNavigatorListener(b);
		manager.addNavigatorListener(removed);
		manager.removeNavigatorListener(removed);

		// folder goes to a, a's answer first goes to b, and b's answer second comes back; the
		// removed listener is never called, so only two calls are recorded.
		assertSame(second, manager.notifyScheduleCreationListeners(folder, "t1"));
		assertEquals(List.of(folder, first), calls);

		manager.removeNavigatorListener(a);
		manager.removeNavigatorListener(b);
		// With no listeners left the given folder comes back unchanged; removing them also keeps
		// the shared manager empty for other tests.
		assertSame(folder, manager.notifyScheduleCreationListeners(folder, "t1"));
	}
}
