package com.zenriza.gmf.proc;

import org.eclipse.emf.common.util.EList;

/**
 * A step of a process, with the bind links it is the source of.
 * @model
 */
public interface Action extends Element {

	/**
	 * @model containment="true"
	 */
	EList<BindLink> getBindLink();
}
