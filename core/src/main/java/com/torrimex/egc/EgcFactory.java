/*
 * Creates instances of the three egc model classes (root, engine list and engine).
 */
package com.torrimex.egc;

import org.eclipse.emf.ecore.EFactory;

public interface EgcFactory extends EFactory {

	EgcFactory eINSTANCE = com.torrimex.egc.impl.EgcFactoryImpl.init();

	Egc createEgc();

	Engines createEngines();

	Engine createEngine();

	EgcPackage getEgcPackage();
}
