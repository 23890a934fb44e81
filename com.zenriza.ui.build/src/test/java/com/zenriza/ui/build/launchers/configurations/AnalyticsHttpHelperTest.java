/*
 * Tests upload to a JDK HttpServer bound to a free loopback port, whose /packages handler records
 * the last request body and answers 201 only to a PUT carrying the expected Basic credentials, 401
 * to anything else. One test covers a successful multipart upload, a refusal with wrong
 * credentials and a port where nothing listens, checking the exact messages the helper reports.
 */
package com.zenriza.ui.build.launchers.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The upload of a built package: an authenticated multipart PUT that only 200 and 201 answers
 * accept; a refusal or an unreachable server is reported by its reason.
 */
class AnalyticsHttpHelperTest {

	@TempDir
	Path dir;

	private HttpServer server;
	private String body;

	@BeforeEach
	void start() throws Exception {
		// Basic authentication sends Base64 of user, colon and password, built here from the same
		// pair the helper is given.
		String expected = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system choose a free port; the test reads it back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/packages", exchange -> {
			boolean allowed = "PUT".equals(exchange.getRequestMethod())
					&& expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
			// The body is read even for a refused request, so body always holds the latest upload.
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(allowed ? 201 : 401, -1);
			exchange.close();
		});
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void putsThePackageAndFailsOnARefusal() throws Exception {
		File pck = Files.writeString(dir.resolve("app.pck"), "PACKAGE").toFile();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/packages";

		new AnalyticsHttpHelper(url, "admin", "secret").sendPackage(pck);
		assertTrue(body.contains("name=\"fileUpload\"") && body.contains("filename=\"app.pck\"")
				&& body.contains("PACKAGE"), body);

		// The message of the exception is what the user's dialog shows.
		Exception refused = assertThrows(Exception.class,
				() -> new AnalyticsHttpHelper(url, "admin", "wrong").sendPackage(pck));
		// The message joins the status code and its reason phrase.
		assertEquals("Unexpected response status: 401 Unauthorized", refused.getMessage());

		int closedPort;
		// The socket is closed before use, so nothing listens on that port and the connection is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Exception unreachable = assertThrows(Exception.class, () -> new AnalyticsHttpHelper(
				"http://127.0.0.1:" + closedPort + "/packages", "admin", "secret").sendPackage(pck));
		assertTrue(unreachable.getMessage().startsWith("Connect to http://127.0.0.1:" + closedPort)
				&& unreachable.getMessage().endsWith("Connection refused"), unreachable.getMessage());
	}
}
