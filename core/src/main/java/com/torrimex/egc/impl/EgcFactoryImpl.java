/*
 * Creates the objects of the egc model. init returns the factory registered for the egc namespace
 * URI if there is one, else a new factory. create maps a metaclass to one of the create methods by
 * its classifier id.
 */
package com.torrimex.egc.impl;

import com.torrimex.egc.Egc;
import com.torrimex.egc.EgcFactory;
import com.torrimex.egc.EgcPackage;
import com.torrimex.egc.Engine;
import com.torrimex.egc.Engines;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class EgcFactoryImpl extends EFactoryImpl implements EgcFactory {

	public static EgcFactory init() {
		try {
			// The factory registered under the namespace URI is preferred, so every caller shares
			// one instance.
			EgcFactory theEgcFactory = (EgcFactory) EPackage.Registry.INSTANCE.getEFactory(EgcPackage.eNS_URI);
			if (theEgcFactory != null) {
				return theEgcFactory;
			}
		} catch (Exception exception) {
			// A failed lookup is only logged; execution falls through to a new factory.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new EgcFactoryImpl();
	}

	public EgcFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// The case values are the classifier ids from EgcPackage; any other classifier is
		// rejected.
		switch (eClass.getClassifierID()) {
		case EgcPackage.EGC:
			return createEgc();
		case EgcPackage.ENGINES:
			return createEngines();
		case EgcPackage.ENGINE:
			return createEngine();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public Egc createEgc() {
		return new EgcImpl();
	}

	public Engines createEngines() {
		return new EnginesImpl();
	}

	public Engine createEngine() {
		return new EngineImpl();
	}

	public EgcPackage getEgcPackage() {
		return (EgcPackage) getEPackage();
	}
}
