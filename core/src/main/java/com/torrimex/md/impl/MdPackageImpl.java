/*
 * Builds the Ecore description of MdNode at run time. init reuses or makes the package object,
 * creates the class and its three features, sets their names, types and bounds, freezes the
 * package and registers it under its namespace URI. createPackageContents must run before
 * initializePackageContents, because the latter reads the features back by position. Each of the
 * two runs only once, guarded by its own flag.
 */
package com.torrimex.md.impl;

import com.torrimex.md.MdFactory;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class MdPackageImpl extends EPackageImpl implements MdPackage {

	private EClass mdNodeEClass = null;

	private MdPackageImpl() {
		super(eNS_URI, MdFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, registers and initializes the package; later calls return the registered one.
	 */
	public static MdPackage init() {
		// Repeat calls return the package the registry holds rather than building another.
		if (isInited)
			return (MdPackage) EPackage.Registry.INSTANCE.getEPackage(MdPackage.eNS_URI);

		Object registeredMdPackage = EPackage.Registry.INSTANCE.get(eNS_URI);
		// A package already registered under the URI is reused when it is of this class; otherwise
		// a new one is made.
		MdPackageImpl theMdPackage = registeredMdPackage instanceof MdPackageImpl
				? (MdPackageImpl) registeredMdPackage
				: new MdPackageImpl();

		// The flag is set before the contents are built, so a call to init reached during building
		// returns at the first check instead of building again.
		isInited = true;

		theMdPackage.createPackageContents();
		theMdPackage.initializePackageContents();
		// Freezing tells Ecore that the package will no longer change.
		theMdPackage.freeze();

		EPackage.Registry.INSTANCE.put(MdPackage.eNS_URI, theMdPackage);
		return theMdPackage;
	}

	public EClass getMdNode() {
		return mdNodeEClass;
	}

	public EAttribute getMdNode_Name() {
		// Positions 0, 1 and 2 follow the order in which createPackageContents adds the features,
		// which matches MD_NODE__NAME, MD_NODE__DEF_TYPE and MD_NODE__NODES.
		return (EAttribute) mdNodeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMdNode_DefType() {
		return (EAttribute) mdNodeEClass.getEStructuralFeatures().get(1);
	}

	public EReference getMdNode_Nodes() {
		return (EReference) mdNodeEClass.getEStructuralFeatures().get(2);
	}

	public MdFactory getMdFactory() {
		return (MdFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Passing the constants as IDs keeps each class and feature at the ID its constant gives.
		mdNodeEClass = createEClass(MD_NODE);
		createEAttribute(mdNodeEClass, MD_NODE__NAME);
		createEAttribute(mdNodeEClass, MD_NODE__DEF_TYPE);
		createEReference(mdNodeEClass, MD_NODE__NODES);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		initEClass(mdNodeEClass, MdNode.class, "MdNode", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// name and defType are optional single strings (bounds 0 to 1, no default); they are
		// changeable and not derived, so MdNodeImpl.copy carries them over.
		initEAttribute(getMdNode_Name(), ecorePackage.getEString(), "name", null, 0, 1, MdNode.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMdNode_DefType(), ecorePackage.getEString(), "defType", null, 0, 1, MdNode.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// nodes is a containment list of MdNode with no upper bound (-1), no opposite and no proxy
		// resolution; as a composite, a child has one container, and adding it elsewhere removes
		// it from its old list.
		initEReference(getMdNode_Nodes(), this.getMdNode(), null, "nodes", null, 0, -1, MdNode.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		// Puts the package in a resource under its namespace URI so references to it can be
		// resolved.
		createResource(eNS_URI);
	}
}
