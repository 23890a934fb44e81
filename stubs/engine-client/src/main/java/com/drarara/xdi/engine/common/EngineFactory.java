/*
 * Stand-in for the runtime engine's client API: opens a logged-in connection to an engine over Java RMI.
 */
package com.drarara.xdi.engine.common;

import com.zenriza.engine.common.security.PrivilegeException;
import com.zenriza.engine.core.IEngineLogin;
import com.zenriza.engine.core.common.LocalSession;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.util.Map;

public class EngineFactory {

	/**
	 * @param credentials "user" and "password", or empty
	 * @throws IOException when the engine cannot be reached (a RemoteException), or with "401" and a
	 *             PrivilegeException cause when it refuses the credentials
	 */
	public static LocalSession getEngine(String host, int port, Map<String, String> credentials) throws IOException {
		try {
			IEngineLogin login = (IEngineLogin) LocateRegistry.getRegistry(host, port).lookup(IEngineLogin.NAME);
			return new LocalSession(login.login(credentials.get("user"), credentials.get("password")));
		} catch (PrivilegeException e) {
			throw new IOException("401 Unauthorized: " + e.getMessage(), e);
		} catch (NotBoundException e) {
			throw new IOException("No engine at " + host + ":" + port, e);
		}
	}
}
