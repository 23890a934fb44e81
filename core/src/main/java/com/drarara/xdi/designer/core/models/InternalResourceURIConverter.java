package com.drarara.xdi.designer.core.models;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ExtensibleURIConverterImpl;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

/**
 * URI converter of the designer's resource sets: a model file provided by a plug-in and overridden
 * by a workspace file (same id, see {@link ICacheService}) is read from the workspace file.
 */
public class InternalResourceURIConverter extends ExtensibleURIConverterImpl {

	private final boolean followOverrides;

	public InternalResourceURIConverter() {
		this(true);
	}

	/**
	 * @param followOverrides false to read every file where its URI points
	 */
	public InternalResourceURIConverter(boolean followOverrides) {
		this.followOverrides = followOverrides;
	}

	@Override
	public URI normalize(URI uri) {
		URI normalized = super.normalize(uri);
		if (!followOverrides || !normalized.isPlatformPlugin()) {
			return normalized;
		}
		ICacheService cache = E4InjectorHelper.getService(ICacheService.class);
		if (cache == null || !cache.isInit()) {
			return normalized;
		}
		URI resourceURI = normalized.trimFragment();
		ICacheService.SourceState state = cache.getSourceState(resourceURI);
		if (state != null && state.isOverridde()) {
			URI active = cache.findResourceURIByFileId(cache.getSourceId(resourceURI));
			if (active != null) {
				return normalized.hasFragment() ? active.appendFragment(normalized.fragment()) : active;
			}
		}
		return normalized;
	}
}
