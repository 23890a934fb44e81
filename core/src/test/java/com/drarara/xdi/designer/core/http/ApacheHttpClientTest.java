package com.drarara.xdi.designer.core.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.SSLContextFactory;

import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * GET with parameters and multipart PUT with basic authentication, against a server on this
 * machine.
 */
class ApacheHttpClientTest {

	@TempDir
	Path dir;

	@Test
	void getAndPutSendCredentialsWithTheFirstRequest() throws Exception {
		AtomicReference<String> received = new AtomicReference<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			received.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			boolean ok = ("Basic " + Base64.getEncoder().encodeToString("u:p".getBytes())).equals(auth);
			exchange.sendResponseHeaders(ok ? 201 : 401, -1);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
		Path pck = Files.writeString(dir.resolve("app.pck"), "PACKAGE");
		try (ApacheHttpClient client = ApacheHttpClient.build(new ApacheHttpClient.SslConfig(
				SSLContextFactory.createSSLContext(new SSLContextFactory.SSLContextParameters())))) {
			int code = client.get(url, Map.of("id", "a b"), Collections.emptyMap(),
					ApacheHttpClient.createBasicAuthCredentials("u", "p".toCharArray()), true, r -> {
						EntityUtils.consume(r.getEntity());
						return r.getCode();
					});
			assertEquals(201, code);
			assertEquals("GET /up?id=a%20b ", received.get());

			client.putUnchecked(url, Map.of("fileUpload", pck.toFile()), Collections.emptyMap(),
					ApacheHttpClient.createBasicAuthCredentials("u", "p".toCharArray()), true, r -> r.getCode());
			assertTrue(received.get().startsWith("PUT /up ") && received.get().contains("name=\"fileUpload\"")
					&& received.get().contains("PACKAGE"), received.get());

			assertThrows(UncheckedIOException.class,
					() -> client.putUnchecked(url, Map.of("fileUpload", pck.toFile()), Collections.emptyMap(),
							ApacheHttpClient.createBasicAuthCredentials("u", "wrong".toCharArray()), true, r -> {
								throw new HttpException("Unexpected response status: " + r.getCode());
							}));
		} finally {
			server.stop(0);
		}
	}
}
