/*
 * Static shared state for the UI engine. It holds the current engine wrapper and its OSGi
 * IEngineConnection registration, a status code, the watch engine, its thread and stop flag,
 * refresh intervals, and the variable and session lists. All fields are static and read or written
 * without synchronization, so every part of the bundle sees one common instance of each.
 */
package com.zenriza.ui.engine;

import com.zenriza.engine.core.IEngineClient;
import com.zenriza.ui.custom.out.services.IEngineConnection;
import com.zenriza.ui.engine.session.SessionList;
import com.zenriza.ui.engine.variable.VariableList;
import com.drarara.xdi.designer.core.MonitorCapability;

import org.osgi.framework.ServiceRegistration;

public class EngineGlobal {
	/*************************************************************
	 * 
	 * Engine
	 * 
	 *************************************************************/
	public static EngineServerWrapper engine = null;
	/**
	 * Holds one of the STATUS_ codes below and starts as STATUS_DISCONNECTED. isConnected is true
	 * only for STATUS_CONNECTED.
	 */
	private static int status = 0;
	public static com.zenriza.ui.engine.WatchEngine watchEngine;
	public static Thread thread;

	public static void setStatus(int status) {
		EngineGlobal.status = status;
	}

	/**
	 * Starts true.
	 */
	public static boolean stop = true;
	/*************************************************************
	 * 
	 * Refresh Action
	 * 
	 *************************************************************/
	public static MonitorCapability selectedAction;
	public static int msQuick = 1500;
	public static int msSlow = 1500;
	/**
	 * Copied from msSlow when the class is initialized, so later changes to msSlow do not change
	 * msRefresh.
	 */
	public static int msRefresh = msSlow;
	/*************************************************************
	 * 
	 * Gestion des variables
	 * 
	 *************************************************************/
	private static VariableList globalErrorList = new VariableList();
	private static VariableList globalWarningList = new VariableList();
	private static VariableList globalVarList = new VariableList();

	/* Les Variables Globales */
	public static VariableList getGlobalVarList() {
		return globalVarList;
	}

	public static VariableList getGlobalErrorList() {
		return globalErrorList;
	}

	public static VariableList getGlobalWarningList() {
		return globalWarningList;
	}

	public static VariableList variableList = new VariableList();
	public static VariableList statistiqueList = new VariableList();

	/*************************************************************
	 * 
	 * Engine Global Status
	 * 
	 *************************************************************/
	public final static int STATUS_DISCONNECTED = 0;
	public final static int STATUS_CONNECTED = 1;
	public final static int STATUS_IMPOSSIBLE_TO_CONNECTED = -1;
	public final static int STATUS_LOOSE_CONNECTION = -2;
	
	private static ServiceRegistration<IEngineConnection> engineConnectionServiceRegistration;
	
	/* The Engine */
	public static EngineServerWrapper getEngine() {
		return engine;
	}

	/**
	 * Any earlier registration is removed first, so at most one IEngineConnection service from
	 * here exists at a time. A null client removes that registration but leaves engine pointing at
	 * the previous wrapper.
	 */
	public static void setEngine(IEngineClient client) {		
		// Unregister Old EngineConnection
		if (engine != null && engineConnectionServiceRegistration != null) {
			engineConnectionServiceRegistration.unregister();
			engineConnectionServiceRegistration = null;
		}
		
		// Create the Engine wrapper instance
		if (client != null) {
			engine = new EngineServerWrapper(client);
			// The new wrapper is published as an IEngineConnection service with no properties.
			engineConnectionServiceRegistration = Activator.getDefault().getBundle().getBundleContext()
					.registerService(IEngineConnection.class, engine, null);
			hasLoggedConnectionError = client != null;
		}
	}

	public static int getStatus() {
		return status;
	}

	public static boolean isConnected() {
		if (status == STATUS_CONNECTED)
			return true;
		return false;
	}

	public static MonitorCapability getSelectedAction() {
		return selectedAction;
	}

	private static SessionList sessionsList = new SessionList();
		/**
		 * Set to true by setEngine whenever it receives a non-null client.
		 */
		public static boolean hasLoggedConnectionError = false;

	public static SessionList getSessionList() {
		return sessionsList;
	}

}
