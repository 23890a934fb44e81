/*
 * Container model object whose single dynamic feature holds a list of Engine objects. getEngine
 * returns that list as the object holds it, so adding to or removing from it changes the model.
 */
package com.torrimex.egc.impl;

import com.torrimex.egc.EgcPackage;
import com.torrimex.egc.Engine;
import com.torrimex.egc.Engines;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class EnginesImpl extends MinimalEObjectImpl.Container implements Engines {

	protected EnginesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return EgcPackage.Literals.ENGINES;
	}

	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * The cast is unchecked because eDynamicGet returns Object; the feature's type in EgcPackage
	 * makes the list one of Engine.
	 */
	@SuppressWarnings("unchecked")
	public EList<Engine> getEngine() {
		return (EList<Engine>) eDynamicGet(EgcPackage.ENGINES__ENGINE, EgcPackage.Literals.ENGINES__ENGINE, true, true);
	}
}
