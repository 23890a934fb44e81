package com.torrimex.ui.navigator;

import com.zenriza.ui.common.listener.NotificationManager;
import com.zenriza.ui.common.resource.IResource;
import com.torrimex.app.authorization.Action;
import com.torrimex.app.authorization.AuthManager;
import com.torrimex.ui.navigator.data.IPotentialResource;
import com.torrimex.ui.navigator.internal.data.ResourceWithChildren;

import java.util.Collection;

import org.eclipse.swt.widgets.Display;

/**
 * Entry points of the navigator for its jobs and actions.
 */
public class NavigatorFacade {

	private NavigatorFacade() {
	}

	public static boolean isAuthorized(Action action) {
		return AuthManager.isAuthorized(action);
	}

	/**
	 * Makes the children of an item those found, synchronizes them in turn, and shows the item
	 * again. Called in the UI thread of the display.
	 */
	public static void navigatorUISynchItem(Display display, IResource item, Collection<IPotentialResource> resources) {
		if (item instanceof ResourceWithChildren) {
			((ResourceWithChildren) item).synchronize(resources, true);
		}
		NotificationManager.getInstance().refreshItem(item);
	}
}
