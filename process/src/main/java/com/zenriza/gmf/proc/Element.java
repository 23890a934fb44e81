package com.zenriza.gmf.proc;

import org.eclipse.emf.ecore.EObject;

/**
 * What actions and processes share: an id (the engine's compilation id) and a name.
 * @model abstract="true"
 */
public interface Element extends EObject {

	String getId();

	void setId(String value);

	String getName();

	void setName(String value);
}
