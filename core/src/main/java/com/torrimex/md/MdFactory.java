/*
 * Factory interface for metadata nodes; eINSTANCE is fixed by MdFactoryImpl.init when the
 * interface is first loaded.
 */
package com.torrimex.md;

import org.eclipse.emf.ecore.EFactory;

public interface MdFactory extends EFactory {

	MdFactory eINSTANCE = com.torrimex.md.impl.MdFactoryImpl.init();

	MdNode createMdNode();

	MdPackage getMdPackage();
}
