/*
 * Constants and accessors for the technology model: class IDs Tech 0 and Level 1, each class's
 * feature IDs counted from 0, and getters for their Ecore objects. Literals reads these objects
 * from eINSTANCE, which TechPackageImpl.init builds.
 */
package com.torrimex.tech;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * @model kind="package"
 */
public interface TechPackage extends EPackage {

	String eNAME = "tech";

	String eNS_URI = "http://www.torrimex.com/tech";

	String eNS_PREFIX = "tech";

	TechPackage eINSTANCE = com.torrimex.tech.impl.TechPackageImpl.init();

	int TECH = 0;

	int TECH__ID = 0;

	int TECH__NAME = 1;

	int TECH__LEVEL = 2;

	int TECH_FEATURE_COUNT = 3;

	/**
	 * Feature IDs restart at 0 for Level, since they are positions in each class's own feature
	 * list.
	 */
	int LEVEL = 1;

	int LEVEL__NAME = 0;

	/**
	 * Equals the number of Level feature IDs above; keep it in step with them.
	 */
	int LEVEL_FEATURE_COUNT = 1;

	EClass getTech();

	EAttribute getTech_Id();

	EAttribute getTech_Name();

	EReference getTech_Level();

	EClass getLevel();

	EAttribute getLevel_Name();

	TechFactory getTechFactory();

	interface Literals {

		EClass TECH = eINSTANCE.getTech();

		EAttribute TECH__ID = eINSTANCE.getTech_Id();

		EAttribute TECH__NAME = eINSTANCE.getTech_Name();

		EReference TECH__LEVEL = eINSTANCE.getTech_Level();

		EClass LEVEL = eINSTANCE.getLevel();

		EAttribute LEVEL__NAME = eINSTANCE.getLevel_Name();
	}
}
