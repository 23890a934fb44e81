package com.torrimex.tech;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A technology definition (root of a .tech file): its id and its metadata levels, top level first.
 * @model
 */
public interface Tech extends EObject {

	String getId();

	void setId(String value);

	String getName();

	void setName(String value);

	/**
	 * @model containment="true"
	 */
	EList<Level> getLevel();
}
