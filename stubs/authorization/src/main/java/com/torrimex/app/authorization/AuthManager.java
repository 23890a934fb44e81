/*
 * Stand-in for the role/authorization service (no role server is part of this code): it grants
 * every action.
 */
package com.torrimex.app.authorization;

import java.util.EnumSet;
import java.util.Set;

/**
 * Answers whether the current user is granted an action. This program holds no administration
 * (role) server, so the designer user is granted every action.
 */
public final class AuthManager {

	private static final Set<Action> GRANTED = EnumSet.allOf(Action.class);

	private AuthManager() {
	}

	public static boolean isAuthorized(Action action) {
		return action != null && GRANTED.contains(action);
	}
}
