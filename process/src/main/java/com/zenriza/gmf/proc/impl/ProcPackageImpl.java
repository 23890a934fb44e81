/*
 * Builds the process metamodel in code and registers it under its namespace URI. init creates or
 * reuses the package, then calls createPackageContents to make the EClasses and their features,
 * and after that initializePackageContents to give them names, supertypes, types and
 * multiplicities. It then freezes the package and puts it in the global registry. The feature
 * getters read features by list index, so they depend on the order in which createPackageContents
 * creates the features. initializePackageContents reads those fields and getters, so it has to run
 * after createPackageContents.
 */
package com.zenriza.gmf.proc.impl;

import com.zenriza.gmf.proc.Action;
import com.zenriza.gmf.proc.ActionCode;
import com.zenriza.gmf.proc.ActionProcess;
import com.zenriza.gmf.proc.ActionProcessRef;
import com.zenriza.gmf.proc.BindLink;
import com.zenriza.gmf.proc.Element;
import com.zenriza.gmf.proc.ProcFactory;
import com.zenriza.gmf.proc.ProcPackage;
import com.zenriza.gmf.proc.SubActionProcess;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class ProcPackageImpl extends EPackageImpl implements ProcPackage {

	private EClass elementEClass = null;

	private EClass actionProcessEClass = null;

	private EClass actionEClass = null;

	private EClass actionCodeEClass = null;

	private EClass subActionProcessEClass = null;

	private EClass actionProcessRefEClass = null;

	private EClass bindLinkEClass = null;

	/**
	 * The package is tied to the factory held by ProcFactory.eINSTANCE.
	 */
	private ProcPackageImpl() {
		super(eNS_URI, ProcFactory.eINSTANCE);
	}

	/**
	 * This is a static guard, so only the first init call in the JVM builds the package.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers and initializes the package; later calls return the registered one.
	 */
	public static ProcPackage init() {
		// After the first call, init returns whatever is registered under the URI.
		if (isInited)
			return (ProcPackage) EPackage.Registry.INSTANCE.getEPackage(ProcPackage.eNS_URI);

		// An entry that is already a ProcPackageImpl is reused, while any other entry, such as a
		// registry descriptor, is replaced by a new package.
		Object registeredProcPackage = EPackage.Registry.INSTANCE.get(eNS_URI);
		ProcPackageImpl theProcPackage = registeredProcPackage instanceof ProcPackageImpl
				? (ProcPackageImpl) registeredProcPackage
				: new ProcPackageImpl();

		// The flag is set before the contents are built, so a nested init call returns early
		// instead of building a second time.
		isInited = true;

		theProcPackage.createPackageContents();
		theProcPackage.initializePackageContents();
		// The package is frozen once fully built, and the metamodel is not meant to change after
		// this.
		theProcPackage.freeze();

		EPackage.Registry.INSTANCE.put(ProcPackage.eNS_URI, theProcPackage);
		return theProcPackage;
	}

	public EClass getElement() {
		return elementEClass;
	}

	public EAttribute getElement_Id() {
		// Index 0 is id and index 1 is name because createPackageContents creates them in that
		// order. Swapping those calls would make these getters return the wrong attribute.
		return (EAttribute) elementEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getElement_Name() {
		return (EAttribute) elementEClass.getEStructuralFeatures().get(1);
	}

	public EClass getActionProcess() {
		return actionProcessEClass;
	}

	public EAttribute getActionProcess_Certified() {
		return (EAttribute) actionProcessEClass.getEStructuralFeatures().get(0);
	}

	public EReference getActionProcess_Action() {
		// Index 1 follows certified, which is created first for this class.
		return (EReference) actionProcessEClass.getEStructuralFeatures().get(1);
	}

	public EClass getAction() {
		return actionEClass;
	}

	public EReference getAction_BindLink() {
		return (EReference) actionEClass.getEStructuralFeatures().get(0);
	}

	public EClass getActionCode() {
		return actionCodeEClass;
	}

	public EAttribute getActionCode_Tool() {
		return (EAttribute) actionCodeEClass.getEStructuralFeatures().get(0);
	}

	public EClass getSubActionProcess() {
		return subActionProcessEClass;
	}

	public EClass getActionProcessRef() {
		return actionProcessRefEClass;
	}

	public EReference getActionProcessRef_Target() {
		return (EReference) actionProcessRefEClass.getEStructuralFeatures().get(0);
	}

	public EClass getBindLink() {
		return bindLinkEClass;
	}

	public EReference getBindLink_Target() {
		return (EReference) bindLinkEClass.getEStructuralFeatures().get(0);
	}

	public ProcFactory getProcFactory() {
		return (ProcFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * A per-instance guard makes a repeated call do nothing.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		// Each createEAttribute and createEReference call appends a feature to its class, giving
		// the indexes that the getters use.
		isCreated = true;

		elementEClass = createEClass(ELEMENT);
		createEAttribute(elementEClass, ELEMENT__ID);
		createEAttribute(elementEClass, ELEMENT__NAME);

		actionProcessEClass = createEClass(ACTION_PROCESS);
		createEAttribute(actionProcessEClass, ACTION_PROCESS__CERTIFIED);
		createEReference(actionProcessEClass, ACTION_PROCESS__ACTION);

		actionEClass = createEClass(ACTION);
		createEReference(actionEClass, ACTION__BIND_LINK);

		actionCodeEClass = createEClass(ACTION_CODE);
		createEAttribute(actionCodeEClass, ACTION_CODE__TOOL);

		subActionProcessEClass = createEClass(SUB_ACTION_PROCESS);

		actionProcessRefEClass = createEClass(ACTION_PROCESS_REF);
		createEReference(actionProcessRefEClass, ACTION_PROCESS_REF__TARGET);

		bindLinkEClass = createEClass(BIND_LINK);
		createEReference(bindLinkEClass, BIND_LINK__TARGET);
	}

	private boolean isInitialized = false;

	/**
	 * A per-instance guard makes a repeated call do nothing.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Element's id and name reach every class here through these supertypes, either directly
		// or through Action or ActionProcess.
		actionProcessEClass.getESuperTypes().add(this.getElement());
		actionEClass.getESuperTypes().add(this.getElement());
		actionCodeEClass.getESuperTypes().add(this.getAction());
		subActionProcessEClass.getESuperTypes().add(this.getAction());
		// SubActionProcess has two supertypes, Action first and ActionProcess second.
		// SubActionProcessImpl extends only ActionImpl, so it maps the ActionProcess feature ids
		// itself.
		subActionProcessEClass.getESuperTypes().add(this.getActionProcess());
		actionProcessRefEClass.getESuperTypes().add(this.getAction());

		// Element is abstract here, which matches ProcFactoryImpl having no case for it.
		initEClass(elementEClass, Element.class, "Element", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The attribute is an optional single string (bounds 0 and 1) with no default and is not
		// marked as the EMF id.
		initEAttribute(getElement_Id(), ecorePackage.getEString(), "id", null, 0, 1, Element.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getElement_Name(), ecorePackage.getEString(), "name", null, 0, 1, Element.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(actionProcessEClass, ActionProcess.class, "ActionProcess", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getActionProcess_Certified(), ecorePackage.getEBoolean(), "certified", null, 0, 1,
				ActionProcess.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Upper bound -1 means unbounded. The list is a containment reference that does not
		// resolve proxies, so the actions are stored inside their process.
		initEReference(getActionProcess_Action(), this.getAction(), null, "action", null, 0, -1, ActionProcess.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(actionEClass, Action.class, "Action", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// BindLinks are contained by their action, 0 to many.
		initEReference(getAction_BindLink(), this.getBindLink(), null, "bindLink", null, 0, -1, Action.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(actionCodeEClass, ActionCode.class, "ActionCode", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getActionCode_Tool(), ecorePackage.getEString(), "tool", null, 0, 1, ActionCode.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(subActionProcessEClass, SubActionProcess.class, "SubActionProcess", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(actionProcessRefEClass, ActionProcessRef.class, "ActionProcessRef", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// The target is typed as any EObject and is a non-containment reference that resolves
		// proxies. It can therefore point into another resource, and
		// ActionProcessRefImpl.getTargetAsProxy reads it without resolving.
		initEReference(getActionProcessRef_Target(), ecorePackage.getEObject(), null, "target", null, 0, 1,
				ActionProcessRef.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				!IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(bindLinkEClass, BindLink.class, "BindLink", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// The target points to an Action without containing it; reading it resolves proxies.
		initEReference(getBindLink_Target(), this.getAction(), null, "target", null, 0, 1, BindLink.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// The package is placed in a resource named by its URI, so references to its classes can
		// be serialized.
		createResource(eNS_URI);
	}
}
