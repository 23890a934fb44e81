/*
 * Sends delivery files to a remote engine runtime: each public method opens a fresh client
 * connection built from the injected environment configuration, then streams the file named by the
 * given URI to that client. prepareSession only initialises a session, while runSession also
 * starts it. runSession either adds a flag to the init call or makes a separate execute call,
 * depending on the API version the runtime reports. publish uploads the delivery and, for web
 * services, then asks the runtime's SOAP server to build. Every failure reaches the caller as a
 * RuntimeServiceException, with connection failures passed through unchanged and other exceptions
 * wrapped.
 */
package com.zenriza.ui.build.internal;

import com.zenriza.engine.core.IEngineClient;
import com.drarara.xdi.designer.core.services.IEnvironmentConfiguration;
import com.drarara.xdi.designer.core.services.IRuntimeService;
import com.drarara.xdi.engine.common.EngineFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ServiceScope;

/**
 * Service to perform actions on an Indi/Drarara xDM runtime
 */
@SuppressWarnings("restriction")
@Component(service = IRuntimeService.class, scope = ServiceScope.SINGLETON)
public class RuntimeService implements IRuntimeService {
	private static final String ERROR_MSG_UNEXPECTED = "Unexpected error";

	@Reference
	private IEnvironmentConfiguration environnentConfiguration;

	/**
	 * Create a remote connection to the Indi/Drarara xDM runtime
	 * 
	 * @return the remote connection
	 * @throws RuntimeServiceException if the remote connexion can't be created
	 */
	private IEngineClient createRuntimeConnection() throws RuntimeServiceException {
		IEnvironmentConfiguration.EngineConfiguration runtimeConfiguration = environnentConfiguration.getEngineConfiguration();
		Map<String, String> credentials = new HashMap<>();
		// Credentials are sent only when a login is configured; otherwise the map stays empty.
		if (runtimeConfiguration.getLogin() != null) {
			credentials.put("user", runtimeConfiguration.getLogin());
			credentials.put("password", runtimeConfiguration.getPassword());
		}
		try {
			// The port is parsed inside the try, so a non-numeric setting surfaces as "Connection
			// failed" rather than a raw NumberFormatException.
			Integer port = Integer.valueOf(runtimeConfiguration.getPort());
			return EngineFactory.getEngine(runtimeConfiguration.getHost(), port, credentials).getRemoteObject();
		} catch (Exception ex) {
			throw new RuntimeServiceException("Connection failed", ex);
		}
	}

	@Override
	public String prepareSession(URI deliveryURI) throws RuntimeServiceException {
		try {
			String sessionId = null;
			IEngineClient client = createRuntimeConnection();
			Map<String, Object> parameters = new HashMap<>();
			// The local host name is sent as guestHost; a failed lookup ends up wrapped as the
			// generic unexpected error.
			InetAddress localaddr = InetAddress.getLocalHost();
			String guestHost = localaddr.getHostName();
			parameters.put("guestHost", guestHost);
			parameters.put("launchMode", "DESIGNER");
			File file = new File(deliveryURI);
			parameters.put("fileName", file.getName());
			// try-with-resources closes the file stream once the runtime has read it, including
			// when the init call throws.
			try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(file))) {
				sessionId = client.initSessionWithStream(is, parameters);
				return sessionId;
			}
		} catch (RuntimeServiceException ex) {
			// Rethrown as is so a connection failure keeps its own message instead of being
			// wrapped again by the generic handler below.
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeServiceException(ERROR_MSG_UNEXPECTED, ex);
		}
	}

	/**
	 * Compare two versions such as "s20.2.0" part by part, numerically, ignoring the leading
	 * non-digit prefix.
	 */
	private static int compareVersion(String version, String reference) {
		// Strips everything before the first digit and splits on dots; for example "s20.2.0"
		// against "s20.10" gives [20,2,0] and [20,10], and 2 < 10 makes the result negative.
		String[] a = version.replaceAll("^[^0-9]*", "").split("\\.");
		String[] b = reference.replaceAll("^[^0-9]*", "").split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A missing part counts as zero, so "20.2" compares equal to "20.2.0".
			int cmp = Long.compare(i < a.length ? leadingNumber(a[i]) : 0, i < b.length ? leadingNumber(b[i]) : 0);
			if (cmp != 0) {
				return cmp;
			}
		}
		return 0;
	}

	private static long leadingNumber(String part) {
		// Keeps only the digits at the start of a part, so "2-beta" reads as 2 and a part starting
		// with a letter reads as 0.
		String digits = part.replaceAll("^([0-9]*).*$", "$1");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	@Override
	public String runSession(URI deliveryURI) throws RuntimeServiceException {
		try {
			String sessionId = null;
			IEngineClient client = createRuntimeConnection();
			Map<String, Object> parameters = new HashMap<>();
			InetAddress localaddr = InetAddress.getLocalHost();
			String guestHost = localaddr.getHostName();
			parameters.put("guestHost", guestHost);
			parameters.put("launchMode", "DESIGNER");
			File file = new File(deliveryURI);
			parameters.put("fileName", file.getName());
			String version = client.getApiVersion();
			boolean executeCalled = false;
			// This is a numeric comparison of the version parts. For versions at or after "s20.2.0",
			// execution is requested with the init call, so executeSession below is skipped.
			if (compareVersion(version, "s20.2.0") >= 0) {
				parameters.put("executeAfterInit", Boolean.TRUE.toString());
				executeCalled = true;
			}
			try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(file))) {
				sessionId = client.initSessionWithStream(is, parameters);
			}
			// Only runtimes older than s20.2.0 reach this call, using the session id returned by
			// the init call.
			if (!executeCalled) {
				client.executeSession(sessionId);
			}
			return sessionId;
		} catch (RuntimeServiceException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeServiceException(ERROR_MSG_UNEXPECTED, ex);
		}
	}

	@Override
	public void publish(URI deliveryURI, boolean asWebserice) throws RuntimeServiceException {
		try {
			IEngineClient client = createRuntimeConnection();
			Map<String, Object> parameters = new HashMap<>();
			File file = new File(deliveryURI);
			parameters.put("name", file.getName());
			if (asWebserice) {
				// For web services the delivery is put with the "wsdl" target directory.
				parameters.put("toDir", "wsdl");
			}
			try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(file))) {
				client.putDelivery(is, parameters);
			}
			if (asWebserice) {
				// A fresh map, so the SOAP call carries only the build action and not the upload
				// parameters.
				parameters = new HashMap<>();
				parameters.put("action", "build");
				client.soapServerAction(parameters);
			}
		} catch (RuntimeServiceException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeServiceException(ERROR_MSG_UNEXPECTED, ex);
		}

	}

}
