/*
 * Stand-in for the runtime engine's client API (the engine is a separate server program, not part of this
 * code): thrown by the engine when a login or a call is refused.
 */
package com.zenriza.engine.common.security;

public class PrivilegeException extends Exception {

	private static final long serialVersionUID = 1L;

	public PrivilegeException(String message) {
		super(message);
	}
}
