package com.zenriza.gmf.map;

import org.eclipse.emf.ecore.EPackage;

/**
 * The current map model's package, holding only what this program reads of it: the class Map
 * with its name attribute. Maps are dynamic objects; the map editor is not part of this program.
 * 
 * @model kind="package"
 */
public interface MapPackage extends EPackage {

	String eNAME = "map";

	String eNS_URI = "http://www.zenriza.com/v2/map";

	String eNS_PREFIX = "map";

	MapPackage eINSTANCE = com.zenriza.gmf.map.impl.MapPackageImpl.init();
}
