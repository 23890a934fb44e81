package com.zenriza.administration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.torrimex.app.authorization.Action;
import com.torrimex.app.authorization.AuthManager;

/**
 * The permissions the runtime views check, and the listeners told when they change.
 */
public final class AdministrationHelper {

	private static final List<AdministrationListener> LISTENERS = new CopyOnWriteArrayList<>();

	private AdministrationHelper() {
	}

	public static void addListener(AdministrationListener listener) {
		if (!LISTENERS.contains(listener)) {
			LISTENERS.add(listener);
		}
	}

	public static void removeListener(AdministrationListener listener) {
		LISTENERS.remove(listener);
	}

	/**
	 * Whether runtimes other than the default one may be listed and chosen.
	 */
	public static boolean supportRuntimeSelection() {
		return AuthManager.isAuthorized(Action.RUNTIME_SELECTION);
	}

	/**
	 * Whether schedule commands may be sent to a runtime.
	 */
	public static boolean supportScheduler() {
		return AuthManager.isAuthorized(Action.RUNTIME_DELIVERY_SCHEDULE_ACCESS);
	}
}
