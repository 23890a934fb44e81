/*
 * Stand-in for the runtime engine's client API: a logged-in connection to an engine.
 */
package com.zenriza.engine.core.common;

import com.zenriza.engine.core.IEngineClient;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class LocalSession {

	private final IEngineClient remote;

	public LocalSession(IEngineClient remote) {
		this.remote = remote;
	}

	public boolean isUsingSsl() {
		return false;
	}

	/**
	 * The engine client; streams given to it are sent as their bytes.
	 */
	public IEngineClient getRemoteObject() {
		return (IEngineClient) Proxy.newProxyInstance(IEngineClient.class.getClassLoader(),
				new Class<?>[] { IEngineClient.class }, (proxy, method, args) -> {
					if (args != null) {
						for (int i = 0; i < args.length; i++) {
							if (args[i] instanceof InputStream && !(args[i] instanceof SerialInputStream)) {
								args[i] = new SerialInputStream(((InputStream) args[i]).readAllBytes());
							}
						}
					}
					try {
						return method.invoke(remote, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}
}
