/*
 * Builds one pooled Apache httpclient5 client from an SslConfig and sends GET requests with query
 * parameters and multipart PUT requests through it. Both request kinds go through one shared
 * execute step, which adds headers and, when credentials are given, a per-request context holding
 * basic authentication for the request's host. The client lives as long as this object, so build
 * comes first and close last. PUT turns IO failures into unchecked exceptions, while GET lets them
 * through.
 */
package com.drarara.xdi.designer.core.http;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.Credentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.DefaultClientTlsStrategy;
import org.apache.hc.client5.http.ssl.HttpsSupport;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.net.URIBuilder;

/**
 * HTTP client over Apache httpclient5: GET with query parameters and multipart PUT, with basic
 * authentication.
 */
public class ApacheHttpClient implements Closeable {

	/**
	 * The SSL context of the HTTPS connections, and whether the host name of the server
	 * certificate is left unchecked.
	 */
	public static class SslConfig {

		private final SSLContext sslContext;
		private final boolean disableHostnameVerifier;

		public SslConfig(SSLContext sslContext) {
			this(sslContext, false);
		}

		public SslConfig(SSLContext sslContext, boolean disableHostnameVerifier) {
			this.sslContext = sslContext;
			this.disableHostnameVerifier = disableHostnameVerifier;
		}
	}

	private final CloseableHttpClient client;

	private ApacheHttpClient(CloseableHttpClient client) {
		this.client = client;
	}

	/**
	 * The host name verifier is chosen once here and applies to every HTTPS connection of the
	 * pool: the no-op verifier when disabled, else the library default.
	 */
	public static ApacheHttpClient build(SslConfig sslConfig) {
		DefaultClientTlsStrategy tls = new DefaultClientTlsStrategy(sslConfig.sslContext,
				sslConfig.disableHostnameVerifier ? NoopHostnameVerifier.INSTANCE
						: HttpsSupport.getDefaultHostnameVerifier());
		return new ApacheHttpClient(HttpClients.custom()
				.setConnectionManager(
						PoolingHttpClientConnectionManagerBuilder.create().setTlsSocketStrategy(tls).build())
				.build());
	}

	public static Credentials createBasicAuthCredentials(String user, char[] password) {
		return new UsernamePasswordCredentials(user, password);
	}

	/**
	 * GET address?params with the given headers.
	 *
	 * @param preemptive send the credentials with the first request rather than after a 401
	 */
	public <T> T get(String address, Map<String, String> params, Map<String, ?> headers, Credentials credentials,
			boolean preemptive, HttpClientResponseHandler<T> responseHandler) throws IOException, URISyntaxException {
		// A null params map leaves the address as given; addParameter appends, so a key already in
		// the address is sent twice.
		URIBuilder uri = new URIBuilder(address);
		if (params != null) {
			params.forEach(uri::addParameter);
		}
		HttpGet request = new HttpGet(uri.build());
		return execute(request, headers, credentials, preemptive, responseHandler);
	}

	/**
	 * PUT a multipart form: each file under its field name, then the text fields.
	 *
	 * @throws UncheckedIOException when the request fails or the handler refuses the response
	 */
	public <T> T putUnchecked(String address, Map<String, File> files, Map<String, ?> fields, Credentials credentials,
			boolean preemptive, HttpClientResponseHandler<T> responseHandler) {
		HttpPut request = new HttpPut(address);
		MultipartEntityBuilder body = MultipartEntityBuilder.create();
		// Both maps are iterated directly, so null files or fields throw NullPointerException.
		// Each file is sent under its map key as field name.
		files.forEach(body::addBinaryBody);
		fields.forEach((name, value) -> body.addTextBody(name, String.valueOf(value)));
		request.setEntity(body.build());
		try {
			// No headers are passed, so the content type comes from the multipart entity, boundary
			// included.
			return execute(request, null, credentials, preemptive, responseHandler);
		} catch (IOException e) {
			// httpclient5 wraps a refusal of the handler in an exception without message: give the refusal's own text
			Throwable reason = e.getMessage() == null && e.getCause() != null ? e.getCause() : e;
			throw new UncheckedIOException(reason.getMessage(), e);
		}
	}

	private <T> T execute(HttpUriRequestBase request, Map<String, ?> headers, Credentials credentials,
			boolean preemptive, HttpClientResponseHandler<T> responseHandler) throws IOException {
		if (headers != null) {
			// A ContentType value is sent as its MIME type only, dropping parameters: a JSON type
			// with a UTF-8 charset becomes "application/json". Any other value goes through
			// String.valueOf.
			headers.forEach((name, value) -> request.addHeader(name,
					value instanceof ContentType ? ((ContentType) value).getMimeType() : String.valueOf(value)));
		}
		// A fresh context per call keeps credentials and auth state from leaking between requests.
		HttpClientContext context = HttpClientContext.create();
		if (credentials != null) {
			HttpHost host;
			try {
				// The auth scope is limited to the scheme, host and port of the request URI, so
				// the credentials are offered only to that server.
				host = HttpHost.create(request.getUri());
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
			BasicCredentialsProvider provider = new BasicCredentialsProvider();
			provider.setCredentials(new AuthScope(host), credentials);
			context.setCredentialsProvider(provider);
			// Priming the context with an initialised basic scheme makes the first request carry
			// the Authorization header. Without it, the credentials are sent only after the server
			// answers with a challenge.
			if (preemptive) {
				BasicScheme scheme = new BasicScheme();
				scheme.initPreemptive(credentials);
				context.resetAuthExchange(host, scheme);
			}
		}
		// The handler reads the response inside execute, and its return value or exception is what
		// the caller gets.
		return client.execute(request, context, responseHandler);
	}

	@Override
	public void close() throws IOException {
		// Shuts down the connection pool; later calls on this object cannot send requests.
		client.close();
	}
}
