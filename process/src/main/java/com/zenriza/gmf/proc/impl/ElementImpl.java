/*
 * Abstract base of every process model object except BindLink, holding the string attributes id
 * and name. With a static feature count of zero, these attributes and those of the subclasses live
 * in the dynamic settings.
 */
package com.zenriza.gmf.proc.impl;

import com.zenriza.gmf.proc.Element;
import com.zenriza.gmf.proc.ProcPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public abstract class ElementImpl extends MinimalEObjectImpl.Container implements Element {

	protected ElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProcPackage.Literals.ELEMENT;
	}

	@Override
	protected int eStaticFeatureCount() {
		// The subclasses do not override this, so all of them store their features dynamically.
		return 0;
	}

	public String getId() {
		return (String) eDynamicGet(ProcPackage.ELEMENT__ID, ProcPackage.Literals.ELEMENT__ID, true, true);
	}

	public void setId(String newId) {
		eDynamicSet(ProcPackage.ELEMENT__ID, ProcPackage.Literals.ELEMENT__ID, newId);
	}

	public String getName() {
		return (String) eDynamicGet(ProcPackage.ELEMENT__NAME, ProcPackage.Literals.ELEMENT__NAME, true, true);
	}

	public void setName(String newName) {
		eDynamicSet(ProcPackage.ELEMENT__NAME, ProcPackage.Literals.ELEMENT__NAME, newName);
	}
}
