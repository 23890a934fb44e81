/*
 * Uploads a built package file to an HTTP endpoint with basic authentication. The constructor
 * keeps the URL and the credentials, and each sendPackage call builds a fresh SSL context and
 * client before issuing a PUT.
 */
package com.zenriza.ui.build.launchers.configurations;

import com.drarara.xdi.designer.core.SSLContextFactory;
import com.drarara.xdi.designer.core.http.ApacheHttpClient;

import java.io.File;
import java.util.Collections;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.auth.Credentials;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpStatus;

class AnalyticsHttpHelper {
	private final String uri;
	private final Credentials credentials;

	AnalyticsHttpHelper(String url, String user, String password) {
		uri = url;
		// password must not be null, because toCharArray is called on it directly.
		credentials = ApacheHttpClient.createBasicAuthCredentials(user, password.toCharArray());
	}

	public void sendPackage(File file) throws Exception {
		SSLContextFactory.SSLContextParameters params = new SSLContextFactory.SSLContextParameters();
		SSLContext sslContext = SSLContextFactory.createSSLContext(params);
		ApacheHttpClient httpClient = ApacheHttpClient.build(new ApacheHttpClient.SslConfig(sslContext));

		// The file is sent under the part name fileUpload. Only status 200 or 201 counts as
		// success; any other status raises HttpException from the response handler.
		httpClient.putUnchecked(uri, Collections.singletonMap("fileUpload", file), Collections.emptyMap(), credentials, true, response -> {
			if (response.getCode() != HttpStatus.SC_OK && response.getCode() != HttpStatus.SC_CREATED) {
				throw new HttpException("Unexpected response status: " + response.getCode() + " " + response.getReasonPhrase());
			}
			return null;
		});
	}

}
