/*
 * Tech model object whose id, name and level list are held in dynamic slots 0, 1 and 2. getLevel
 * returns the list held by the object, so adding a Level to it makes this Tech that level's
 * container.
 */
package com.torrimex.tech.impl;

import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;
import com.torrimex.tech.TechPackage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class TechImpl extends MinimalEObjectImpl.Container implements Tech {

	protected TechImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TechPackage.Literals.TECH;
	}

	@Override
	protected int eStaticFeatureCount() {
		// Zero static features, so TECH__ID, TECH__NAME and TECH__LEVEL are used directly as slot
		// indexes.
		return 0;
	}

	public String getId() {
		return (String) eDynamicGet(TechPackage.TECH__ID, TechPackage.Literals.TECH__ID, true, true);
	}

	public void setId(String newId) {
		eDynamicSet(TechPackage.TECH__ID, TechPackage.Literals.TECH__ID, newId);
	}

	public String getName() {
		return (String) eDynamicGet(TechPackage.TECH__NAME, TechPackage.Literals.TECH__NAME, true, true);
	}

	public void setName(String newName) {
		eDynamicSet(TechPackage.TECH__NAME, TechPackage.Literals.TECH__NAME, newName);
	}

	/**
	 * The cast is unchecked because eDynamicGet returns Object; the feature is typed as a list of
	 * Level.
	 */
	@SuppressWarnings("unchecked")
	public EList<Level> getLevel() {
		return (EList<Level>) eDynamicGet(TechPackage.TECH__LEVEL, TechPackage.Literals.TECH__LEVEL, true, true);
	}
}
