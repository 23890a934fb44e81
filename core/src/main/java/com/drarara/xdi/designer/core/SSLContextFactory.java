package com.drarara.xdi.designer.core;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Creates the SSL contexts of the HTTP clients.
 */
public final class SSLContextFactory {

	private SSLContextFactory() {
	}

	/**
	 * What the context is made of: the TLS protocol, with the JVM's key and trust stores.
	 */
	public static class SSLContextParameters {

		final String protocol = "TLS";
	}

	public static SSLContext createSSLContext(SSLContextParameters params) throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance(params.protocol);
		// null managers: the JVM defaults (javax.net.ssl.* properties, cacerts)
		context.init(null, null, null);
		return context;
	}
}
