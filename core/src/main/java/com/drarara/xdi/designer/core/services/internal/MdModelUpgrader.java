package com.drarara.xdi.designer.core.services.internal;

import org.osgi.service.component.annotations.Component;

import com.drarara.xdi.designer.core.services.IModelUpgrader;
import com.torrimex.md.MdPackage;

/**
 * Upgrades .md files of a versioned md model (e.g. http://www.torrimex.com/md/1.0) to the current one.
 */
@Component(service = IModelUpgrader.class, property = "type=md")
public class MdModelUpgrader extends ModelUpgrader {

	public MdModelUpgrader() {
		super(MdPackage.eNS_URI, "http://www\\.torrimex\\.com/md/.+");
	}
}
