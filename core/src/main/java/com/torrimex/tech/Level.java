package com.torrimex.tech;

import org.eclipse.emf.ecore.EObject;

/**
 * A metadata level of a technology; its name is the definition type of the nodes made at that level.
 * @model
 */
public interface Level extends EObject {

	String getName();

	void setName(String value);
}
