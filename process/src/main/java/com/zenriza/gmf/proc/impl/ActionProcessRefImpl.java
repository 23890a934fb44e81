package com.zenriza.gmf.proc.impl;

import com.zenriza.gmf.proc.ActionProcessRef;
import com.zenriza.gmf.proc.ProcPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class ActionProcessRefImpl extends ActionImpl implements ActionProcessRef {

	protected ActionProcessRefImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProcPackage.Literals.ACTION_PROCESS_REF;
	}

	public EObject getTarget() {
		return (EObject) eDynamicGet(ProcPackage.ACTION_PROCESS_REF__TARGET,
				ProcPackage.Literals.ACTION_PROCESS_REF__TARGET, true, true);
	}

	public void setTarget(EObject newTarget) {
		eDynamicSet(ProcPackage.ACTION_PROCESS_REF__TARGET, ProcPackage.Literals.ACTION_PROCESS_REF__TARGET,
				newTarget);
	}

	/**
	 * @generated NOT
	 */
	public EObject getTargetAsProxy() {
		return (EObject) eDynamicGet(ProcPackage.ACTION_PROCESS_REF__TARGET,
				ProcPackage.Literals.ACTION_PROCESS_REF__TARGET, false, true);
	}
}
