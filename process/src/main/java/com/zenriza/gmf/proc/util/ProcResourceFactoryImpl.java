package com.zenriza.gmf.proc.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * Creates the resources process (.proc) files are read and written with.
 */
public class ProcResourceFactoryImpl extends ResourceFactoryImpl {

	public ProcResourceFactoryImpl() {
		super();
	}

	@Override
	public Resource createResource(URI uri) {
		return new ProcResourceImpl(uri);
	}
}
