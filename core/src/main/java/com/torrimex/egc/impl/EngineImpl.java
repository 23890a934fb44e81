/*
 * Engine model object whose five string attributes (name, server, port, user, password) are held
 * in EMF's dynamic feature slots, not in Java fields. Each getter and setter passes an EgcPackage
 * feature ID and feature object to eDynamicGet or eDynamicSet.
 */
package com.torrimex.egc.impl;

import com.torrimex.egc.EgcPackage;
import com.torrimex.egc.Engine;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class EngineImpl extends MinimalEObjectImpl.Container implements Engine {

	protected EngineImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return EgcPackage.Literals.ENGINE;
	}

	/**
	 * With zero static features, each EgcPackage feature ID is used directly as its dynamic slot
	 * index.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getName() {
		// The two true flags ask for proxies to be resolved and for the core value rather than a
		// wrapper.
		return (String) eDynamicGet(EgcPackage.ENGINE__NAME, EgcPackage.Literals.ENGINE__NAME, true, true);
	}

	public void setName(String newName) {
		eDynamicSet(EgcPackage.ENGINE__NAME, EgcPackage.Literals.ENGINE__NAME, newName);
	}

	public String getServer() {
		return (String) eDynamicGet(EgcPackage.ENGINE__SERVER, EgcPackage.Literals.ENGINE__SERVER, true, true);
	}

	public void setServer(String newServer) {
		eDynamicSet(EgcPackage.ENGINE__SERVER, EgcPackage.Literals.ENGINE__SERVER, newServer);
	}

	public String getPort() {
		return (String) eDynamicGet(EgcPackage.ENGINE__PORT, EgcPackage.Literals.ENGINE__PORT, true, true);
	}

	public void setPort(String newPort) {
		eDynamicSet(EgcPackage.ENGINE__PORT, EgcPackage.Literals.ENGINE__PORT, newPort);
	}

	public String getUser() {
		return (String) eDynamicGet(EgcPackage.ENGINE__USER, EgcPackage.Literals.ENGINE__USER, true, true);
	}

	public void setUser(String newUser) {
		eDynamicSet(EgcPackage.ENGINE__USER, EgcPackage.Literals.ENGINE__USER, newUser);
	}

	public String getPassword() {
		return (String) eDynamicGet(EgcPackage.ENGINE__PASSWORD, EgcPackage.Literals.ENGINE__PASSWORD, true, true);
	}

	public void setPassword(String newPassword) {
		eDynamicSet(EgcPackage.ENGINE__PASSWORD, EgcPackage.Literals.ENGINE__PASSWORD, newPassword);
	}

	@Override
	public String toString() {
		// Returns whatever getName gives, null included.
		return getName();
	}
}
