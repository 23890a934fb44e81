package com.drarara.xdi.designer.core.models;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Finds the references that leave a scope without resolving proxies, so nothing is loaded while
 * walking; subclasses may resolve by overriding {@link #resolve()}.
 */
public class LightWeightCrossReferencer extends EcoreUtil.ExternalCrossReferencer {

	private static final long serialVersionUID = 1L;

	public LightWeightCrossReferencer(Collection<?> emfObjects) {
		super(emfObjects);
	}

	public LightWeightCrossReferencer(Resource resource) {
		super(resource);
	}

	public LightWeightCrossReferencer(ResourceSet resourceSet) {
		super(resourceSet);
	}

	@Override
	protected boolean resolve() {
		return false;
	}

	/**
	 * Maps each referenced object outside the scope to the settings that reference it.
	 */
	@Override
	public Map<EObject, Collection<EStructuralFeature.Setting>> findExternalCrossReferences() {
		return super.findExternalCrossReferences();
	}
}
