package com.drarara.xdi.designer.core.services;

/**
 * Tells which component (plug-in) provides an internal model file, by the file's id.
 */
public interface IInternalResourceRegistry {

	/** The symbolic name of the plug-in providing the file with the id, or null. */
	String getProvidingComponent(String fileId);
}
