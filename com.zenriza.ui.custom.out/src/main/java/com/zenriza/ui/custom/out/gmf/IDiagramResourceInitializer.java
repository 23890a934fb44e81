package com.zenriza.ui.custom.out.gmf;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Builds the diagram resource for a model resource.
 */
public interface IDiagramResourceInitializer {

	/**
	 * Configuration attribute holding the file extension.
	 */
	public static final String OPT_EXTENSION = "fileExtension";
	/**
	 * @param resource
	 * @param diagramURIModel
	 * @return the resource that will be added to the new diagramURI
	 * @throws Exception
	 */
	Resource createResourceDiagram(Resource resource,URI diagramURIModel) throws Exception;
}
