/*
 * Model object for a link from an action to a target action. It keeps no Java fields and stores
 * its one reference dynamically.
 */
package com.zenriza.gmf.proc.impl;

import com.zenriza.gmf.proc.Action;
import com.zenriza.gmf.proc.BindLink;
import com.zenriza.gmf.proc.ProcPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class BindLinkImpl extends MinimalEObjectImpl.Container implements BindLink {

	protected BindLinkImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProcPackage.Literals.BIND_LINK;
	}

	@Override
	protected int eStaticFeatureCount() {
		// A static feature count of zero sends every feature through the dynamic settings.
		return 0;
	}

	public Action getTarget() {
		// The reference resolves proxies, so reading it may load the target's resource.
		return (Action) eDynamicGet(ProcPackage.BIND_LINK__TARGET, ProcPackage.Literals.BIND_LINK__TARGET, true, true);
	}

	public void setTarget(Action newTarget) {
		eDynamicSet(ProcPackage.BIND_LINK__TARGET, ProcPackage.Literals.BIND_LINK__TARGET, newTarget);
	}
}
