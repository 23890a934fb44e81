/*
 * Stand-in engine server (a plain program standing in for the separate runtime engine, which is not part of
 * this code). Usage:
 *   java -jar com.zenriza.engine.server-<version>.jar <rmiPort> [<httpPort>] [-user <user> -password <password>]
 *        [-host <name the clients reach this machine by>] [-stepMillis <default step duration>]
 * It serves the engine over Java RMI on rmiPort (registry and objects) and the session pages over HTTP on
 * httpPort (rmiPort + 1 by default). With -user, a login needs that user and password.
 */
package com.zenriza.engine.server;

import com.sun.net.httpserver.HttpServer;
import com.zenriza.engine.common.security.PrivilegeException;
import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.IEngineLogin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Objects;

public class EngineServer implements IEngineLogin {

	private final String user;
	private final String password;
	private final Engine engine;
	private IEngineClient engineStub;
	private Registry registry;
	private HttpServer http;

	public EngineServer(String host, int rmiPort, int httpPort, String user, String password, long stepMillis) {
		this.user = user;
		this.password = password;
		this.engine = new Engine(host, rmiPort, httpPort, user, stepMillis);
	}

	@Override
	public IEngineClient login(String user, String password) throws PrivilegeException {
		if (this.user != null && !(this.user.equals(user) && Objects.equals(this.password, password))) {
			throw new PrivilegeException("Wrong user or password");
		}
		return engineStub;
	}

	public void start() throws IOException {
		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", engine.host);
		}
		registry = LocateRegistry.createRegistry(engine.port);
		engineStub = (IEngineClient) UnicastRemoteObject.exportObject(engine, engine.port);
		registry.rebind(IEngineLogin.NAME, UnicastRemoteObject.exportObject(this, engine.port));
		http = HttpServer.create(new InetSocketAddress(engine.httpPort), 0);
		http.createContext("/graphSession/", new SessionPages(engine));
		http.start();
	}

	public void stop() throws NoSuchObjectException {
		http.stop(0);
		UnicastRemoteObject.unexportObject(this, true);
		UnicastRemoteObject.unexportObject(engine, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	public static void main(String[] args) throws Exception {
		Integer rmiPort = null;
		Integer httpPort = null;
		String user = null;
		String password = null;
		String host = "127.0.0.1";
		long stepMillis = 500;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "-user": user = args[++i]; break;
			case "-password": password = args[++i]; break;
			case "-host": host = args[++i]; break;
			case "-stepMillis": stepMillis = Long.parseLong(args[++i]); break;
			default:
				if (rmiPort == null) {
					rmiPort = Integer.valueOf(args[i]);
				} else {
					httpPort = Integer.valueOf(args[i]);
				}
			}
		}
		if (rmiPort == null) {
			System.err.println("usage: <rmiPort> [<httpPort>] [-user <user> -password <password>] [-host <host>] [-stepMillis <ms>]");
			System.exit(2);
		}
		EngineServer server = new EngineServer(host, rmiPort, httpPort == null ? rmiPort + 1 : httpPort, user, password, stepMillis);
		server.start();
		System.out.println("Engine stand-in: RMI on " + host + ":" + rmiPort + ", pages on " + server.engine.getHttpEndpoint()
				+ (user == null ? ", no login needed" : ", login " + user));
	}
}
