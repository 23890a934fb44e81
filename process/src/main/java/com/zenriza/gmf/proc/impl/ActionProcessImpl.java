/*
 * Model object for a process: an Element with a certified flag and a containment list of its
 * actions. Both features are read and written through eDynamicGet and eDynamicSet, using the
 * feature ids and objects that ProcPackage defines.
 */
package com.zenriza.gmf.proc.impl;

import com.zenriza.gmf.proc.Action;
import com.zenriza.gmf.proc.ActionProcess;
import com.zenriza.gmf.proc.ProcPackage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class ActionProcessImpl extends ElementImpl implements ActionProcess {

	protected ActionProcessImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProcPackage.Literals.ACTION_PROCESS;
	}

	public boolean isCertified() {
		// The cast unboxes the stored value; the attribute is typed EBoolean in ProcPackageImpl.
		return (Boolean) eDynamicGet(ProcPackage.ACTION_PROCESS__CERTIFIED,
				ProcPackage.Literals.ACTION_PROCESS__CERTIFIED, true, true);
	}

	public void setCertified(boolean newCertified) {
		eDynamicSet(ProcPackage.ACTION_PROCESS__CERTIFIED, ProcPackage.Literals.ACTION_PROCESS__CERTIFIED,
				newCertified);
	}

	@SuppressWarnings("unchecked")
	public EList<Action> getAction() {
		// The returned list is live: changes to it change the process's contents.
		return (EList<Action>) eDynamicGet(ProcPackage.ACTION_PROCESS__ACTION,
				ProcPackage.Literals.ACTION_PROCESS__ACTION, true, true);
	}
}
