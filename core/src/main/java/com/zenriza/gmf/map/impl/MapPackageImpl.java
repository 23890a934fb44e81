/*
 * Builds the map model package in code: init creates the package, gives it the name, prefix and
 * namespace URI declared in MapPackage, adds one class Map with a string attribute name, places
 * the package in a resource at its namespace URI and freezes it. MapPackage.eINSTANCE holds what
 * init returns.
 */
package com.zenriza.gmf.map.impl;

import com.zenriza.gmf.map.MapPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class MapPackageImpl extends EPackageImpl implements MapPackage {

	private MapPackageImpl() {
		super(eNS_URI, EcoreFactory.eINSTANCE.createEFactory());
	}

	/**
	 * Creates, registers and initializes the package.
	 */
	public static MapPackage init() {
		MapPackageImpl theMapPackage = new MapPackageImpl();
		theMapPackage.setName(eNAME);
		theMapPackage.setNsPrefix(eNS_PREFIX);
		theMapPackage.setNsURI(eNS_URI);

		// Map is the only classifier and name its only feature, so dynamic map objects built from
		// this package carry just that one attribute.
		EClass map = EcoreFactory.eINSTANCE.createEClass();
		map.setName("Map");
		EAttribute name = EcoreFactory.eINSTANCE.createEAttribute();
		name.setName("name");
		name.setEType(EcorePackage.Literals.ESTRING);
		map.getEStructuralFeatures().add(name);
		theMapPackage.getEClassifiers().add(map);

		theMapPackage.createResource(eNS_URI);
		theMapPackage.freeze();
		return theMapPackage;
	}
}
