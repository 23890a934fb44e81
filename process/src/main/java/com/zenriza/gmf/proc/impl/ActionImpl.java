/*
 * Model object for a process action: an Element that also owns a list of BindLink children, held
 * in EMF's dynamic feature storage.
 */
package com.zenriza.gmf.proc.impl;

import com.zenriza.gmf.proc.Action;
import com.zenriza.gmf.proc.BindLink;
import com.zenriza.gmf.proc.ProcPackage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class ActionImpl extends ElementImpl implements Action {

	protected ActionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProcPackage.Literals.ACTION;
	}

	@SuppressWarnings("unchecked")
	public EList<BindLink> getBindLink() {
		// The list is a containment list, so adding a BindLink here makes this action its
		// container.
		return (EList<BindLink>) eDynamicGet(ProcPackage.ACTION__BIND_LINK, ProcPackage.Literals.ACTION__BIND_LINK,
				true, true);
	}
}
