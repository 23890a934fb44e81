/*
 * Starts an embedded engine on two free local ports and checks that a runtime editor input aimed
 * at the first port gets an engine on its first getEngine call.
 */
package com.zenriza.ui.common.editor.input;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zenriza.engine.server.EngineServer;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * The runtime editor input's connection to its engine, made in a job.
 */
class RuntimeEditorInputTest {

	@Test
	void theFirstCallGetsTheConnectedEngine() throws Exception {
		EngineServer server;
		int port;
		// Both ports come from sockets closed before the engine starts, so the engine can bind
		// them itself.
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			port = a.getLocalPort();
			server = new EngineServer("127.0.0.1", port, b.getLocalPort(), "admin", "admin", 20);
		}
		server.start();
		try {
			assertNotNull(new RuntimeEditorInput("127.0.0.1", port, "rt1", "rt", "admin", "admin").getEngine());
		} finally {
			server.stop();
		}
	}
}
