package com.zenriza.gmf.proc;

import org.eclipse.emf.ecore.EObject;

/**
 * An action running another process (or mapping) stored elsewhere.
 * @model
 */
public interface ActionProcessRef extends Action {

	/**
	 * @model
	 */
	EObject getTarget();

	void setTarget(EObject value);

	/**
	 * @return the target as it is held, a proxy while it is not loaded
	 */
	EObject getTargetAsProxy();
}
