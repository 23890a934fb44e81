/*
 * Model object for an action that is also a process. In Java it inherits only ActionImpl, so it
 * carries the certified flag and the action list under its own feature ids. The two overrides
 * translate between ActionProcess's feature ids and its own, so code that addresses those features
 * by ActionProcess ids reaches the right slots.
 */
package com.zenriza.gmf.proc.impl;

import com.zenriza.gmf.proc.Action;
import com.zenriza.gmf.proc.ActionProcess;
import com.zenriza.gmf.proc.ProcPackage;
import com.zenriza.gmf.proc.SubActionProcess;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class SubActionProcessImpl extends ActionImpl implements SubActionProcess {

	protected SubActionProcessImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProcPackage.Literals.SUB_ACTION_PROCESS;
	}

	public boolean isCertified() {
		// The id is this class's own, while the feature object is the one ActionProcess declares
		// and shares.
		return (Boolean) eDynamicGet(ProcPackage.SUB_ACTION_PROCESS__CERTIFIED,
				ProcPackage.Literals.ACTION_PROCESS__CERTIFIED, true, true);
	}

	public void setCertified(boolean newCertified) {
		eDynamicSet(ProcPackage.SUB_ACTION_PROCESS__CERTIFIED, ProcPackage.Literals.ACTION_PROCESS__CERTIFIED,
				newCertified);
	}

	@SuppressWarnings("unchecked")
	public EList<Action> getAction() {
		return (EList<Action>) eDynamicGet(ProcPackage.SUB_ACTION_PROCESS__ACTION,
				ProcPackage.Literals.ACTION_PROCESS__ACTION, true, true);
	}

	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		// For example, SUB_ACTION_PROCESS__ACTION with base class ActionProcess maps to
		// ACTION_PROCESS__ACTION. Any other id asked for against ActionProcess gives -1, meaning
		// that base class has no such feature.
		if (baseClass == ActionProcess.class) {
			switch (derivedFeatureID) {
			case ProcPackage.SUB_ACTION_PROCESS__CERTIFIED:
				return ProcPackage.ACTION_PROCESS__CERTIFIED;
			case ProcPackage.SUB_ACTION_PROCESS__ACTION:
				return ProcPackage.ACTION_PROCESS__ACTION;
			default:
				return -1;
			}
		}
		// Element and Action features keep the same ids along the single Java inheritance chain,
		// so the superclass handles them.
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == ActionProcess.class) {
			switch (baseFeatureID) {
			case ProcPackage.ACTION_PROCESS__CERTIFIED:
				// This is the reverse of the mapping above: ActionProcess's certified id becomes
				// SUB_ACTION_PROCESS__CERTIFIED.
				return ProcPackage.SUB_ACTION_PROCESS__CERTIFIED;
			case ProcPackage.ACTION_PROCESS__ACTION:
				return ProcPackage.SUB_ACTION_PROCESS__ACTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}
