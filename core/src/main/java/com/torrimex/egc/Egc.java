package com.torrimex.egc;

import org.eclipse.emf.ecore.EObject;

/**
 * Root of an egc file: holds the engine list.
 * @model
 */
public interface Egc extends EObject {

	/**
	 * @model containment="true"
	 */
	Engines getEngines();

	void setEngines(Engines value);
}
