package com.drarara.xdi.designer.core.services;

import java.net.URI;

/**
 * Runs and publishes delivery files on the runtime of the environment configuration.
 */
public interface IRuntimeService {

	/**
	 * Creates a session from the delivery file without running it.
	 * 
	 * @return the session id
	 */
	String prepareSession(URI deliveryURI) throws RuntimeServiceException;

	/**
	 * Creates a session from the delivery file and runs it.
	 * 
	 * @return the session id
	 */
	String runSession(URI deliveryURI) throws RuntimeServiceException;

	/**
	 * Stores the delivery file on the runtime, as a web service when asWebservice is true.
	 */
	void publish(URI deliveryURI, boolean asWebservice) throws RuntimeServiceException;

	/**
	 * A runtime call failed; the cause tells why.
	 */
	class RuntimeServiceException extends Exception {

		private static final long serialVersionUID = 1L;

		public RuntimeServiceException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
