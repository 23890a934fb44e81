package com.drarara.xdi.designer.core.services;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.common.util.URI;

/**
 * Upgrades model files written by an older designer to the current model version. Registered as
 * an OSGi service with a "type" property (map, md).
 */
public interface IModelUpgrader {

	/**
	 * Upgrades the files in place, writing progress to the writer (details when trace is set).
	 */
	void upgradeModels(Collection<URI> models, Map<String, Object> options, PrintWriter writer, boolean trace)
			throws Exception;
}
