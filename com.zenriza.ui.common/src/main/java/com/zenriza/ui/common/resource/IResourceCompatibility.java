package com.zenriza.ui.common.resource;

import org.eclipse.core.runtime.IPath;

/**
 * Optional services around compatibility management.
 */
public interface IResourceCompatibility {

	/**
	 * Access to the ee repository path.
	 * @return Path of the ee repository.
	 */
	IPath getRootEnvironmentPath();

	/**
	 * Get the internal service that handle documentation links. 
	 * @return Handler manipulating documentation links.
	 */
	IDocumentationHandler getDocumentationHandler();

	/**
	 * Get the internal service handling links to resources accessible to application.
	 * @return Handler manipulating resources links..
	 */
	IResourceHandler getResourcehandler();

}
