package com.drarara.xdi.designer.core.services.internal;

import org.eclipse.emf.common.util.URI;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IInternalResourceRegistry;

/**
 * Answers from the cache: the component of a file is the plug-in (or workspace project) holding
 * the active file of the id.
 */
@Component(service = IInternalResourceRegistry.class)
public class InternalResourceRegistry implements IInternalResourceRegistry {

	@Reference
	private ICacheService cache;

	@Override
	public String getProvidingComponent(String fileId) {
		URI uri = cache.findResourceURIByFileId(fileId);
		return uri != null && uri.isPlatform() ? uri.segment(1) : null;
	}
}
