/*
 * Root object of an egc model. Its one feature, the contained engine list, is stored through the
 * dynamic feature storage of MinimalEObjectImpl.Container, keyed by its feature id.
 */
package com.torrimex.egc.impl;

import com.torrimex.egc.Egc;
import com.torrimex.egc.EgcPackage;
import com.torrimex.egc.Engines;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class EgcImpl extends MinimalEObjectImpl.Container implements Egc {

	protected EgcImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return EgcPackage.Literals.EGC;
	}

	@Override
	protected int eStaticFeatureCount() {
		// With 0 static features, EGC__ENGINES goes through eDynamicGet and eDynamicSet instead of
		// a Java field.
		return 0;
	}

	public Engines getEngines() {
		return (Engines) eDynamicGet(EgcPackage.EGC__ENGINES, EgcPackage.Literals.EGC__ENGINES, true, true);
	}

	public void setEngines(Engines newEngines) {
		eDynamicSet(EgcPackage.EGC__ENGINES, EgcPackage.Literals.EGC__ENGINES, newEngines);
	}
}
