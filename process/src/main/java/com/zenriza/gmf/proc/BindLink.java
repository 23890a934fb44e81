package com.zenriza.gmf.proc;

import org.eclipse.emf.ecore.EObject;

/**
 * Binds the variables of its containing (source) action to a target action.
 * @model
 */
public interface BindLink extends EObject {

	Action getTarget();

	void setTarget(Action value);
}
