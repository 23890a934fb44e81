/*
 * Builds the Ecore description of the technology model at run time. init reuses or makes the
 * package, creates Tech (id, name, level) and Level (name), sets their names, types and bounds,
 * freezes the package and registers it. createPackageContents must come before
 * initializePackageContents, which reads the features back by position; a flag keeps each from
 * running twice.
 */
package com.torrimex.tech.impl;

import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;
import com.torrimex.tech.TechFactory;
import com.torrimex.tech.TechPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class TechPackageImpl extends EPackageImpl implements TechPackage {

	private EClass techEClass = null;

	private EClass levelEClass = null;

	private TechPackageImpl() {
		super(eNS_URI, TechFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, registers and initializes the package; later calls return the registered one.
	 */
	public static TechPackage init() {
		// Repeat calls return what the registry holds under the namespace URI.
		if (isInited)
			return (TechPackage) EPackage.Registry.INSTANCE.getEPackage(TechPackage.eNS_URI);

		Object registeredTechPackage = EPackage.Registry.INSTANCE.get(eNS_URI);
		// A package already registered under the URI is reused when it is of this class; otherwise
		// a new one is made.
		TechPackageImpl theTechPackage = registeredTechPackage instanceof TechPackageImpl
				? (TechPackageImpl) registeredTechPackage
				: new TechPackageImpl();

		// Set before the contents are built, so a call to init reached during building returns at
		// the first check instead of building again.
		isInited = true;

		theTechPackage.createPackageContents();
		theTechPackage.initializePackageContents();
		theTechPackage.freeze();

		EPackage.Registry.INSTANCE.put(TechPackage.eNS_URI, theTechPackage);
		return theTechPackage;
	}

	public EClass getTech() {
		return techEClass;
	}

	public EAttribute getTech_Id() {
		// Positions 0, 1 and 2 follow the order of the create calls in createPackageContents,
		// matching TECH__ID, TECH__NAME and TECH__LEVEL.
		return (EAttribute) techEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTech_Name() {
		return (EAttribute) techEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTech_Level() {
		return (EReference) techEClass.getEStructuralFeatures().get(2);
	}

	public EClass getLevel() {
		return levelEClass;
	}

	public EAttribute getLevel_Name() {
		// Level has a single feature, so its name is at position 0.
		return (EAttribute) levelEClass.getEStructuralFeatures().get(0);
	}

	public TechFactory getTechFactory() {
		return (TechFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Both classes are created before any initialization, so the level reference below can
		// name levelEClass as its type.
		techEClass = createEClass(TECH);
		createEAttribute(techEClass, TECH__ID);
		createEAttribute(techEClass, TECH__NAME);
		createEReference(techEClass, TECH__LEVEL);

		levelEClass = createEClass(LEVEL);
		createEAttribute(levelEClass, LEVEL__NAME);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		initEClass(techEClass, Tech.class, "Tech", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// id is the only attribute marked IS_ID, so Ecore treats it as the object's identifier;
		// for example, EcoreUtil.getID returns it.
		initEAttribute(getTech_Id(), ecorePackage.getEString(), "id", null, 0, 1, Tech.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTech_Name(), ecorePackage.getEString(), "name", null, 0, 1, Tech.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// level is an ordered containment list of Level with no upper bound (-1), no opposite and
		// no proxy resolution; as a composite, each Level has one Tech as container.
		initEReference(getTech_Level(), this.getLevel(), null, "level", null, 0, -1, Tech.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(levelEClass, Level.class, "Level", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Level's name is an optional single string, bounded 0 to 1 with no default.
		initEAttribute(getLevel_Name(), ecorePackage.getEString(), "name", null, 0, 1, Level.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Puts the package in a resource under its namespace URI so references to it can be
		// resolved.
		createResource(eNS_URI);
	}
}
