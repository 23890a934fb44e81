/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.core;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;
import org.eclipse.gmf.runtime.emf.core.GMFEditingDomainFactory;

public class DiagramEditingDomainFactory extends GMFEditingDomainFactory {

	private static final DiagramEditingDomainFactory INSTANCE = new DiagramEditingDomainFactory();

	public static DiagramEditingDomainFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Editing domain of diagram editors.
	 */
	public static class DiagramEditingDomain extends TransactionalEditingDomainImpl {

		public DiagramEditingDomain(AdapterFactory adapterFactory, TransactionalCommandStack stack,
				ResourceSet resourceSet) {
			super(adapterFactory, stack, resourceSet);
		}
	}
}
