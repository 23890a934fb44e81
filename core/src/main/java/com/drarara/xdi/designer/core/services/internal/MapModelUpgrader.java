package com.drarara.xdi.designer.core.services.internal;

import org.osgi.service.component.annotations.Component;

import com.drarara.xdi.designer.core.services.IModelUpgrader;
import com.zenriza.gmf.map.MapPackage;

/**
 * Upgrades .map files of the version 1 map model (http://www.zenriza.com/v1/map) to the current one.
 */
@Component(service = IModelUpgrader.class, property = "type=map")
public class MapModelUpgrader extends ModelUpgrader {

	public MapModelUpgrader() {
		super(MapPackage.eNS_URI, "http://www\\.zenriza\\.com/v1/map");
	}
}
