/*
 * Declares the egc metamodel: name, namespace URI, and the numeric ids of its classes and their
 * features. It also declares accessors for the matching metaobjects. The Literals interface holds
 * those metaobjects as constants, obtained from the singleton instance.
 */
package com.torrimex.egc;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * @model kind="package"
 */
public interface EgcPackage extends EPackage {

	String eNAME = "egc";

	String eNS_URI = "http://www.torrimex.com/egc";

	String eNS_PREFIX = "egc";

	EgcPackage eINSTANCE = com.torrimex.egc.impl.EgcPackageImpl.init();

	/**
	 * Classifier ids, 0 to 2, are the values EgcFactoryImpl.create switches on.
	 */
	int EGC = 0;

	int EGC__ENGINES = 0;

	int EGC_FEATURE_COUNT = 1;

	int ENGINES = 1;

	int ENGINES__ENGINE = 0;

	int ENGINES_FEATURE_COUNT = 1;

	int ENGINE = 2;

	/**
	 * Feature ids count from 0 within each class. The Engine ids 0 to 4 are also the list
	 * positions EgcPackageImpl reads its attributes from.
	 */
	int ENGINE__NAME = 0;

	int ENGINE__SERVER = 1;

	int ENGINE__PORT = 2;

	int ENGINE__USER = 3;

	int ENGINE__PASSWORD = 4;

	/**
	 * Number of features declared on Engine, one for each id above.
	 */
	int ENGINE_FEATURE_COUNT = 5;

	EClass getEgc();

	EReference getEgc_Engines();

	EClass getEngines();

	EReference getEngines_Engine();

	EClass getEngine();

	EAttribute getEngine_Name();

	EAttribute getEngine_Server();

	EAttribute getEngine_Port();

	EAttribute getEngine_User();

	EAttribute getEngine_Password();

	EgcFactory getEgcFactory();

	/**
	 * These constants call the package instance once this interface loads, which runs
	 * EgcPackageImpl.init.
	 */
	interface Literals {

		EClass EGC = eINSTANCE.getEgc();

		EReference EGC__ENGINES = eINSTANCE.getEgc_Engines();

		EClass ENGINES = eINSTANCE.getEngines();

		EReference ENGINES__ENGINE = eINSTANCE.getEngines_Engine();

		EClass ENGINE = eINSTANCE.getEngine();

		EAttribute ENGINE__NAME = eINSTANCE.getEngine_Name();

		EAttribute ENGINE__SERVER = eINSTANCE.getEngine_Server();

		EAttribute ENGINE__PORT = eINSTANCE.getEngine_Port();

		EAttribute ENGINE__USER = eINSTANCE.getEngine_User();

		EAttribute ENGINE__PASSWORD = eINSTANCE.getEngine_Password();
	}
}
