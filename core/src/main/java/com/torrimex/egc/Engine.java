package com.torrimex.egc;

import org.eclipse.emf.ecore.EObject;

/**
 * A runtime engine the designer connects to.
 * @model
 */
public interface Engine extends EObject {

	String getName();

	void setName(String value);

	String getServer();

	void setServer(String value);

	String getPort();

	void setPort(String value);

	String getUser();

	void setUser(String value);

	String getPassword();

	void setPassword(String value);
}
