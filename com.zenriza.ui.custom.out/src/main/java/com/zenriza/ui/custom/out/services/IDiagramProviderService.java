/*
 * Declares a lookup returning the diagram resource initializer for a given EMF URI.
 */
package com.zenriza.ui.custom.out.services;

import com.zenriza.ui.custom.out.gmf.IDiagramResourceInitializer;

import org.eclipse.emf.common.util.URI;

public interface IDiagramProviderService {

    IDiagramResourceInitializer getInitializer(URI uri);

}
