package com.drarara.xdi.designer.core.models;

import java.util.Collection;

/**
 * A resource that caches technology definitions and drops those of the given source files when
 * they change.
 */
public interface ITechReloadHandler {

	void unloadTech(Collection<String> sourceIds);
}
