package com.torrimex.egc;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The runtimes of an egc file, in file order.
 * @model
 */
public interface Engines extends EObject {

	/**
	 * @model containment="true"
	 */
	EList<Engine> getEngine();
}
