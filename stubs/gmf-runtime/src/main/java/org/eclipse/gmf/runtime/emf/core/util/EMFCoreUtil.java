/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.emf.core.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;

public final class EMFCoreUtil {

	private EMFCoreUtil() {
	}

	/**
	 * The URI fragment that identifies the object in its resource, taken from the proxy URI for a proxy.
	 */
	public static String getProxyID(EObject eObject) {
		if (eObject == null) {
			return "";
		}
		if (eObject.eIsProxy()) {
			return ((InternalEObject) eObject).eProxyURI().fragment();
		}
		Resource resource = eObject.eResource();
		return resource == null ? "" : resource.getURIFragment(eObject);
	}
}
