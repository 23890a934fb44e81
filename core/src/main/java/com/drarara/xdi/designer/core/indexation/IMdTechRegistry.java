package com.drarara.xdi.designer.core.indexation;

import java.util.List;

import org.eclipse.emf.common.util.URI;

/**
 * The technology definition files (.tech) the cache knows.
 */
public interface IMdTechRegistry {

	/** The URIs of the active tech files, in no particular order. */
	List<URI> getTechUris();
}
