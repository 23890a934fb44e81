/*
 * Factory interface for technology definitions and their levels; eINSTANCE comes from
 * TechFactoryImpl.init on first use.
 */
package com.torrimex.tech;

import org.eclipse.emf.ecore.EFactory;

public interface TechFactory extends EFactory {

	TechFactory eINSTANCE = com.torrimex.tech.impl.TechFactoryImpl.init();

	Tech createTech();

	Level createLevel();

	TechPackage getTechPackage();
}
