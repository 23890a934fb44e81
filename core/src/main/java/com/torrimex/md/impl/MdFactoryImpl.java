/*
 * Factory that makes MdNodeImpl instances, either directly or through the reflective create call
 * keyed by classifier ID.
 */
package com.torrimex.md.impl;

import com.torrimex.md.MdFactory;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class MdFactoryImpl extends EFactoryImpl implements MdFactory {

	public static MdFactory init() {
		try {
			// A factory already registered for the namespace is preferred, so callers share one;
			// if the lookup throws, the error is logged and a new factory is used instead.
			MdFactory theMdFactory = (MdFactory) EPackage.Registry.INSTANCE.getEFactory(MdPackage.eNS_URI);
			if (theMdFactory != null) {
				return theMdFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new MdFactoryImpl();
	}

	public MdFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		// Only classifier ID 0, MD_NODE, is known here; any other ID is rejected with an exception
		// naming the class.
		case MdPackage.MD_NODE:
			return createMdNode();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public MdNode createMdNode() {
		return new MdNodeImpl();
	}

	public MdPackage getMdPackage() {
		return (MdPackage) getEPackage();
	}
}
