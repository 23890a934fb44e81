package com.zenriza.ui.common.resource;

/**
 * Optional services around ui resources handling.
 */
public interface IResourceHandler {

	/**
	 * Get URL of an internal resource.
	 * The resource must be located in the bundle.jar of the extension.
	 * @param resource Path to the resource.
	 * @return URL String.
	 */
	String getURLToResource(String resource);

	/**
	 * Register an internal resource, if not registered, then return URL String.
	 * The resource must be located in the bundle.jar of the extension.
	 * @param bundleClassLoader <code>ClassLoader</code> of the bundle corresponding to the resource to register.
	 * @param resource Path to the resource.
	 * @return URL String.
	 */
	String registerIfAbsent(ClassLoader bundleClassLoader, String resource);

}
