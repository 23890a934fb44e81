/*
 * Constants and accessors for the metadata model: the ID of its one class, MdNode, the IDs of its
 * three features (name, defType and the nodes child list) and getters for their Ecore objects. The
 * feature IDs match the order in which MdPackageImpl creates the features.
 */
package com.torrimex.md;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * @model kind="package"
 */
public interface MdPackage extends EPackage {

	String eNAME = "md";

	String eNS_URI = "http://www.torrimex.com/md";

	String eNS_PREFIX = "md";

	MdPackage eINSTANCE = com.torrimex.md.impl.MdPackageImpl.init();

	int MD_NODE = 0;

	int MD_NODE__NAME = 0;

	int MD_NODE__DEF_TYPE = 1;

	int MD_NODE__NODES = 2;

	/**
	 * Equals the number of feature IDs above; keep it in step when a feature is added.
	 */
	int MD_NODE_FEATURE_COUNT = 3;

	EClass getMdNode();

	EAttribute getMdNode_Name();

	EAttribute getMdNode_DefType();

	EReference getMdNode_Nodes();

	MdFactory getMdFactory();

	/**
	 * Each literal is read from eINSTANCE when first used, so the package is initialized before
	 * any literal is read.
	 */
	interface Literals {

		EClass MD_NODE = eINSTANCE.getMdNode();

		EAttribute MD_NODE__NAME = eINSTANCE.getMdNode_Name();

		EAttribute MD_NODE__DEF_TYPE = eINSTANCE.getMdNode_DefType();

		EReference MD_NODE__NODES = eINSTANCE.getMdNode_Nodes();
	}
}
