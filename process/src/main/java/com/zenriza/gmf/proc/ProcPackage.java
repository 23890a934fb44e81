/*
 * Holds the metadata of the process model: class IDs, feature IDs for each class, and accessors
 * for their EClass, EAttribute and EReference objects, which Literals keeps as constants. A
 * subclass reuses the inherited feature IDs and numbers its own after the parent's feature count.
 * For example, ACTION_CODE__TOOL is 2 + 1 + 0 = 3, placed after ID, NAME and BIND_LINK.
 */
package com.zenriza.gmf.proc;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * @model kind="package"
 */
public interface ProcPackage extends EPackage {

	String eNAME = "proc";

	/**
	 * Models of this package are registered and serialised under this namespace URI.
	 */
	String eNS_URI = "http://www.example.org/proc";

	String eNS_PREFIX = "proc";

	/**
	 * Obtained from ProcPackageImpl.init; the Literals below read their values from this instance.
	 */
	ProcPackage eINSTANCE = com.zenriza.gmf.proc.impl.ProcPackageImpl.init();

	int ELEMENT = 0;

	int ELEMENT__ID = 0;

	int ELEMENT__NAME = 1;

	int ELEMENT_FEATURE_COUNT = 2;

	int ACTION_PROCESS = 1;

	int ACTION_PROCESS__ID = ELEMENT__ID;

	int ACTION_PROCESS__NAME = ELEMENT__NAME;

	/**
	 * Its own features come after the two Element ones, so CERTIFIED is 2 and ACTION is 3.
	 */
	int ACTION_PROCESS__CERTIFIED = ELEMENT_FEATURE_COUNT + 0;

	int ACTION_PROCESS__ACTION = ELEMENT_FEATURE_COUNT + 1;

	int ACTION_PROCESS_FEATURE_COUNT = ELEMENT_FEATURE_COUNT + 2;

	int ACTION = 2;

	int ACTION__ID = ELEMENT__ID;

	int ACTION__NAME = ELEMENT__NAME;

	int ACTION__BIND_LINK = ELEMENT_FEATURE_COUNT + 0;

	int ACTION_FEATURE_COUNT = ELEMENT_FEATURE_COUNT + 1;

	int ACTION_CODE = 3;

	int ACTION_CODE__ID = ACTION__ID;

	int ACTION_CODE__NAME = ACTION__NAME;

	int ACTION_CODE__BIND_LINK = ACTION__BIND_LINK;

	int ACTION_CODE__TOOL = ACTION_FEATURE_COUNT + 0;

	int ACTION_CODE_FEATURE_COUNT = ACTION_FEATURE_COUNT + 1;

	int SUB_ACTION_PROCESS = 4;

	int SUB_ACTION_PROCESS__ID = ACTION__ID;

	int SUB_ACTION_PROCESS__NAME = ACTION__NAME;

	int SUB_ACTION_PROCESS__BIND_LINK = ACTION__BIND_LINK;

	/**
	 * SubActionProcess extends both Action and ActionProcess, but its own IDs continue from
	 * Action's count: CERTIFIED is 3 and ACTION is 4, not 2 and 3 as in ActionProcess.
	 */
	int SUB_ACTION_PROCESS__CERTIFIED = ACTION_FEATURE_COUNT + 0;

	int SUB_ACTION_PROCESS__ACTION = ACTION_FEATURE_COUNT + 1;

	int SUB_ACTION_PROCESS_FEATURE_COUNT = ACTION_FEATURE_COUNT + 2;

	int ACTION_PROCESS_REF = 5;

	int ACTION_PROCESS_REF__ID = ACTION__ID;

	int ACTION_PROCESS_REF__NAME = ACTION__NAME;

	int ACTION_PROCESS_REF__BIND_LINK = ACTION__BIND_LINK;

	/**
	 * TARGET is 3, after the three Action features.
	 */
	int ACTION_PROCESS_REF__TARGET = ACTION_FEATURE_COUNT + 0;

	int ACTION_PROCESS_REF_FEATURE_COUNT = ACTION_FEATURE_COUNT + 1;

	int BIND_LINK = 6;

	/**
	 * BindLink extends EObject directly rather than Element, so its single feature starts at 0.
	 */
	int BIND_LINK__TARGET = 0;

	int BIND_LINK_FEATURE_COUNT = 1;

	EClass getElement();

	EAttribute getElement_Id();

	EAttribute getElement_Name();

	EClass getActionProcess();

	EAttribute getActionProcess_Certified();

	EReference getActionProcess_Action();

	EClass getAction();

	EReference getAction_BindLink();

	EClass getActionCode();

	EAttribute getActionCode_Tool();

	EClass getSubActionProcess();

	EClass getActionProcessRef();

	EReference getActionProcessRef_Target();

	EClass getBindLink();

	EReference getBindLink_Target();

	ProcFactory getProcFactory();

	/**
	 * Each constant is read from eINSTANCE, so the first use of Literals initialises the package.
	 */
	interface Literals {

		EClass ELEMENT = eINSTANCE.getElement();

		EAttribute ELEMENT__ID = eINSTANCE.getElement_Id();

		EAttribute ELEMENT__NAME = eINSTANCE.getElement_Name();

		EClass ACTION_PROCESS = eINSTANCE.getActionProcess();

		EAttribute ACTION_PROCESS__CERTIFIED = eINSTANCE.getActionProcess_Certified();

		EReference ACTION_PROCESS__ACTION = eINSTANCE.getActionProcess_Action();

		EClass ACTION = eINSTANCE.getAction();

		EReference ACTION__BIND_LINK = eINSTANCE.getAction_BindLink();

		EClass ACTION_CODE = eINSTANCE.getActionCode();

		EAttribute ACTION_CODE__TOOL = eINSTANCE.getActionCode_Tool();

		EClass SUB_ACTION_PROCESS = eINSTANCE.getSubActionProcess();

		EClass ACTION_PROCESS_REF = eINSTANCE.getActionProcessRef();

		EReference ACTION_PROCESS_REF__TARGET = eINSTANCE.getActionProcessRef_Target();

		EClass BIND_LINK = eINSTANCE.getBindLink();

		EReference BIND_LINK__TARGET = eINSTANCE.getBindLink_Target();
	}
}
