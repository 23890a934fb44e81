/*
 * Builds the egc metamodel once and registers it under its namespace URI. init reuses a package
 * already registered, then creates the classes and features, sets their names, types and bounds,
 * and freezes the package. Features must be created in feature-id order, because the getters read
 * them back by list position. The flags guard each step, so a repeated call does nothing.
 */
package com.torrimex.egc.impl;

import com.torrimex.egc.Egc;
import com.torrimex.egc.EgcFactory;
import com.torrimex.egc.EgcPackage;
import com.torrimex.egc.Engine;
import com.torrimex.egc.Engines;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class EgcPackageImpl extends EPackageImpl implements EgcPackage {

	private EClass egcEClass = null;

	private EClass enginesEClass = null;

	private EClass engineEClass = null;

	private EgcPackageImpl() {
		// Passing EgcFactory.eINSTANCE runs EgcFactoryImpl.init, which binds this package to the
		// registered or a new factory.
		super(eNS_URI, EgcFactory.eINSTANCE);
	}

	/**
	 * Static, so once set every later init returns the registered package instead of building
	 * another one.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers and initializes the package; later calls return the registered one.
	 */
	public static EgcPackage init() {
		if (isInited)
			return (EgcPackage) EPackage.Registry.INSTANCE.getEPackage(EgcPackage.eNS_URI);

		Object registeredEgcPackage = EPackage.Registry.INSTANCE.get(eNS_URI);
		// An instance already in the registry is filled and reused; anything else in that slot is
		// replaced by a new package.
		EgcPackageImpl theEgcPackage = registeredEgcPackage instanceof EgcPackageImpl
				? (EgcPackageImpl) registeredEgcPackage
				: new EgcPackageImpl();

		// Set before the contents are built, so a later init takes the early return.
		isInited = true;

		// Order matters: creation makes the classes and features, initialization names and types
		// them through the getters, and freezing happens last.
		theEgcPackage.createPackageContents();
		theEgcPackage.initializePackageContents();
		theEgcPackage.freeze();

		EPackage.Registry.INSTANCE.put(EgcPackage.eNS_URI, theEgcPackage);
		return theEgcPackage;
	}

	public EClass getEgc() {
		return egcEClass;
	}

	public EReference getEgc_Engines() {
		// Index 0 is the position given by EGC__ENGINES, because the reference is the first
		// feature created on this class.
		return (EReference) egcEClass.getEStructuralFeatures().get(0);
	}

	public EClass getEngines() {
		return enginesEClass;
	}

	public EReference getEngines_Engine() {
		return (EReference) enginesEClass.getEStructuralFeatures().get(0);
	}

	public EClass getEngine() {
		return engineEClass;
	}

	public EAttribute getEngine_Name() {
		return (EAttribute) engineEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getEngine_Server() {
		// Indices 0 to 4 follow the order of the createEAttribute calls, e.g. server is created
		// second and so sits at index 1.
		return (EAttribute) engineEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getEngine_Port() {
		return (EAttribute) engineEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getEngine_User() {
		return (EAttribute) engineEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getEngine_Password() {
		return (EAttribute) engineEClass.getEStructuralFeatures().get(4);
	}

	public EgcFactory getEgcFactory() {
		return (EgcFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Classes are created in classifier-id order, and each class's features in feature-id
		// order; reordering these calls breaks the index-based getters.
		egcEClass = createEClass(EGC);
		createEReference(egcEClass, EGC__ENGINES);

		enginesEClass = createEClass(ENGINES);
		createEReference(enginesEClass, ENGINES__ENGINE);

		engineEClass = createEClass(ENGINE);
		createEAttribute(engineEClass, ENGINE__NAME);
		createEAttribute(engineEClass, ENGINE__SERVER);
		createEAttribute(engineEClass, ENGINE__PORT);
		createEAttribute(engineEClass, ENGINE__USER);
		createEAttribute(engineEClass, ENGINE__PASSWORD);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		initEClass(egcEClass, Egc.class, "Egc", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The engines reference holds at most one list (bounds 0..1) and, being composite,
		// contains it.
		initEReference(getEgc_Engines(), this.getEngines(), null, "engines", null, 0, 1, Egc.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(enginesEClass, Engines.class, "Engines", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Upper bound -1 makes engine an unbounded, ordered list of contained engines.
		initEReference(getEngines_Engine(), this.getEngine(), null, "engine", null, 0, -1, Engines.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(engineEClass, Engine.class, "Engine", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Each engine attribute is an optional single String (0..1) with no default value.
		initEAttribute(getEngine_Name(), ecorePackage.getEString(), "name", null, 0, 1, Engine.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getEngine_Server(), ecorePackage.getEString(), "server", null, 0, 1, Engine.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getEngine_Port(), ecorePackage.getEString(), "port", null, 0, 1, Engine.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getEngine_User(), ecorePackage.getEString(), "user", null, 0, 1, Engine.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getEngine_Password(), ecorePackage.getEString(), "password", null, 0, 1, Engine.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Gives the package a resource under its namespace URI.
		createResource(eNS_URI);
	}
}
