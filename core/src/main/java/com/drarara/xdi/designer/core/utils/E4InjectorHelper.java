package com.drarara.xdi.designer.core.utils;

import java.util.Collection;
import java.util.function.Function;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Finds OSGi services (DS components included) from any thread, without the workbench context.
 * Outside a running framework every lookup gives null.
 */
public final class E4InjectorHelper {

	private E4InjectorHelper() {
	}

	private static BundleContext getContext() {
		Bundle bundle = FrameworkUtil.getBundle(E4InjectorHelper.class);
		BundleContext ctx = bundle == null ? null : bundle.getBundleContext();
		if (ctx == null) {
			// This bundle is not active yet: the framework's own context sees the same registry.
			bundle = FrameworkUtil.getBundle(Bundle.class);
			ctx = bundle == null ? null : bundle.getBundleContext();
		}
		return ctx;
	}

	/**
	 * Returns the highest ranked service registered under the class, or null.
	 */
	public static <T> T getService(Class<T> clazz) {
		return getService(clazz, null);
	}

	/**
	 * Returns the highest ranked service registered under the class that matches the LDAP filter
	 * (e.g. "(type=map)"), or null.
	 */
	public static <T> T getService(Class<T> clazz, String filter) {
		BundleContext ctx = getContext();
		if (ctx == null) {
			return null;
		}
		try {
			Collection<ServiceReference<T>> refs = ctx.getServiceReferences(clazz, filter);
			ServiceReference<T> best = null;
			for (ServiceReference<T> ref : refs) {
				if (best == null || ref.compareTo(best) > 0) {
					best = ref;
				}
			}
			return best == null ? null : ctx.getService(best);
		} catch (InvalidSyntaxException | IllegalStateException e) {
			return null;
		}
	}

	/**
	 * Applies the function to the service, or to null when no service is registered, and returns
	 * its result.
	 */
	public static <T, R> R consumeServiceWithResult(Class<T> clazz, Function<T, R> function) {
		return function.apply(getService(clazz));
	}
}
