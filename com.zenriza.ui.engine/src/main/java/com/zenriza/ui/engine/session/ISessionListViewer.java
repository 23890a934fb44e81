package com.zenriza.ui.engine.session;

import com.zenriza.engine.core.common.objects2.ISessionDataExchange;

/**
 * 
 * ISessionListViewer is the interface used between the model (SessionList)
 * and the viewers that display it.
 */
public interface ISessionListViewer {
	
	/**
	 * SessionList calls the add, remove and update methods only from synchronise, and only with
	 * non-empty arrays of ISessionDataExchange.
	 */
	public abstract void addSessions(Object[] sessions);

	public abstract void removeSessions(Object[] session);

	public abstract void updateSessions(Object[] sessions);
	

	public abstract void removeAllSessions();
	
	public void setSelection(ISessionDataExchange session);
	
	public abstract void refresh();
	   
	   
	
}
