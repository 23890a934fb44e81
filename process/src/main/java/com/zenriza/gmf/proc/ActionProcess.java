package com.zenriza.gmf.proc;

import org.eclipse.emf.common.util.EList;

/**
 * A process: its actions, and whether it was certified (see {@link com.zenriza.gmf.proc.util.ProcResourceImpl#OPTION_CERTIFY}).
 * @model
 */
public interface ActionProcess extends Element {

	boolean isCertified();

	void setCertified(boolean value);

	/**
	 * @model containment="true"
	 */
	EList<Action> getAction();
}
