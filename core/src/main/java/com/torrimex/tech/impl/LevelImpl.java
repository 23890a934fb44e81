/*
 * Level model object whose only attribute, its name, sits in dynamic slot 0. That slot is read and
 * written through eDynamicGet and eDynamicSet with the feature from TechPackage.
 */
package com.torrimex.tech.impl;

import com.torrimex.tech.Level;
import com.torrimex.tech.TechPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class LevelImpl extends MinimalEObjectImpl.Container implements Level {

	protected LevelImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TechPackage.Literals.LEVEL;
	}

	/**
	 * With no static features, LEVEL__NAME is used unchanged as the slot index.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getName() {
		return (String) eDynamicGet(TechPackage.LEVEL__NAME, TechPackage.Literals.LEVEL__NAME, true, true);
	}

	public void setName(String newName) {
		eDynamicSet(TechPackage.LEVEL__NAME, TechPackage.Literals.LEVEL__NAME, newName);
	}
}
