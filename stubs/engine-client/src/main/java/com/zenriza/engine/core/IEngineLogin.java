/*
 * Stand-in for the runtime engine's client API: the one object the engine binds in its RMI registry
 * (under NAME); a login hands out the engine client.
 */
package com.zenriza.engine.core;

import com.zenriza.engine.common.security.PrivilegeException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IEngineLogin extends Remote {

	String NAME = "engine";

	/**
	 * @throws PrivilegeException when the engine has users and these credentials are not one of them
	 */
	IEngineClient login(String user, String password) throws RemoteException, PrivilegeException;
}
