package com.drarara.xdi.designer.core.utils;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Helpers over loaded EMF resources.
 */
public final class EMFResourceUtil {

	private EMFResourceUtil() {
	}

	/**
	 * Returns the first content object of the resource, or null for a null or empty resource.
	 */
	public static EObject getRootElement(Resource resource) {
		if (resource == null || resource.getContents().isEmpty()) {
			return null;
		}
		return resource.getContents().get(0);
	}
}
