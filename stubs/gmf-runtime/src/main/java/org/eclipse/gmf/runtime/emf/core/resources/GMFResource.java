/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.emf.core.resources;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class GMFResource extends XMIResourceImpl {

	public GMFResource(URI uri) {
		super(uri);
	}

	/**
	 * Every notification but touches and changes of a resource's loaded/modified state or its
	 * tracking flags modifies the model.
	 */
	public static boolean isModifyingChange(Notification notification) {
		if (notification.isTouch()) {
			return false;
		}
		if (notification.getNotifier() instanceof Resource) {
			switch (notification.getFeatureID(Resource.class)) {
			case Resource.RESOURCE__IS_LOADED:
			case Resource.RESOURCE__IS_MODIFIED:
			case Resource.RESOURCE__IS_TRACKING_MODIFICATION:
			case Resource.RESOURCE__ERRORS:
			case Resource.RESOURCE__WARNINGS:
				return false;
			default:
				return true;
			}
		}
		return true;
	}
}
