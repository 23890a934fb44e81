/*
 * Declares creation of each concrete process model class, with eINSTANCE obtained from
 * ProcFactoryImpl.init.
 */
package com.zenriza.gmf.proc;

import org.eclipse.emf.ecore.EFactory;

public interface ProcFactory extends EFactory {

	ProcFactory eINSTANCE = com.zenriza.gmf.proc.impl.ProcFactoryImpl.init();

	ActionProcess createActionProcess();

	Action createAction();

	ActionCode createActionCode();

	SubActionProcess createSubActionProcess();

	ActionProcessRef createActionProcessRef();

	BindLink createBindLink();

	ProcPackage getProcPackage();
}
