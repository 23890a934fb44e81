/*
 * Factory for process model objects, either reused from the EMF package registry or created
 * directly. create maps an EClass to the matching create method by classifier id.
 */
package com.zenriza.gmf.proc.impl;

import com.zenriza.gmf.proc.Action;
import com.zenriza.gmf.proc.ActionCode;
import com.zenriza.gmf.proc.ActionProcess;
import com.zenriza.gmf.proc.ActionProcessRef;
import com.zenriza.gmf.proc.BindLink;
import com.zenriza.gmf.proc.ProcFactory;
import com.zenriza.gmf.proc.ProcPackage;
import com.zenriza.gmf.proc.SubActionProcess;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ProcFactoryImpl extends EFactoryImpl implements ProcFactory {

	public static ProcFactory init() {
		try {
			// A factory already registered for the namespace URI takes precedence, so callers
			// share one instance.
			ProcFactory theProcFactory = (ProcFactory) EPackage.Registry.INSTANCE.getEFactory(ProcPackage.eNS_URI);
			if (theProcFactory != null) {
				return theProcFactory;
			}
		} catch (Exception exception) {
			// A lookup failure is only logged, and init still returns a new factory.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ProcFactoryImpl();
	}

	public ProcFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Element is abstract and has no case here, so asking for it, or for any class from
		// another package, ends in the IllegalArgumentException.
		switch (eClass.getClassifierID()) {
		case ProcPackage.ACTION_PROCESS:
			return createActionProcess();
		case ProcPackage.ACTION:
			return createAction();
		case ProcPackage.ACTION_CODE:
			return createActionCode();
		case ProcPackage.SUB_ACTION_PROCESS:
			return createSubActionProcess();
		case ProcPackage.ACTION_PROCESS_REF:
			return createActionProcessRef();
		case ProcPackage.BIND_LINK:
			return createBindLink();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public ActionProcess createActionProcess() {
		return new ActionProcessImpl();
	}

	public Action createAction() {
		return new ActionImpl();
	}

	public ActionCode createActionCode() {
		return new ActionCodeImpl();
	}

	public SubActionProcess createSubActionProcess() {
		return new SubActionProcessImpl();
	}

	public ActionProcessRef createActionProcessRef() {
		return new ActionProcessRefImpl();
	}

	public BindLink createBindLink() {
		return new BindLinkImpl();
	}

	public ProcPackage getProcPackage() {
		// The cast holds because ProcPackageImpl builds itself with this package's factory.
		return (ProcPackage) getEPackage();
	}
}
