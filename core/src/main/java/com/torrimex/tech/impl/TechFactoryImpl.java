/*
 * Factory that makes TechImpl and LevelImpl objects, either directly or by classifier ID through
 * the reflective create call.
 */
package com.torrimex.tech.impl;

import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;
import com.torrimex.tech.TechFactory;
import com.torrimex.tech.TechPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class TechFactoryImpl extends EFactoryImpl implements TechFactory {

	public static TechFactory init() {
		try {
			// A factory registered for the namespace is reused; if the lookup throws, the error is
			// logged and a new factory is returned instead.
			TechFactory theTechFactory = (TechFactory) EPackage.Registry.INSTANCE.getEFactory(TechPackage.eNS_URI);
			if (theTechFactory != null) {
				return theTechFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new TechFactoryImpl();
	}

	public TechFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// ID 0 makes a Tech and ID 1 a Level, matching TechPackage; any other ID throws
		// IllegalArgumentException naming the class.
		switch (eClass.getClassifierID()) {
		case TechPackage.TECH:
			return createTech();
		case TechPackage.LEVEL:
			return createLevel();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public Tech createTech() {
		return new TechImpl();
	}

	public Level createLevel() {
		return new LevelImpl();
	}

	public TechPackage getTechPackage() {
		return (TechPackage) getEPackage();
	}
}
