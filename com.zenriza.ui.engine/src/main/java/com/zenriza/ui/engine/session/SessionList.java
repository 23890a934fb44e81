/*
 * Holds the client-side model of engine sessions as a tree and tells registered viewers about
 * changes. allSessions maps each id to its session, and rootSessions holds the sessions shown at
 * the top level. childrenSessionsId maps a parent id to the ids of its present children. orphan
 * maps a parent id to child ids whose parent is absent, so they can be attached again when that
 * parent appears. synchronise is the main entry point: it compares a fresh engine snapshot with
 * allSessions, updates the maps through addSession and removeSession, then notifies each listener.
 */
package com.zenriza.ui.engine.session;

import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.custom.out.IndyEventManager;
import com.zenriza.ui.engine.EngineServerWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionList {
	
	private Map<String, ISessionDataExchange> allSessions = new HashMap<String, ISessionDataExchange>();
	private Map<String, ISessionDataExchange> rootSessions = new HashMap<String, ISessionDataExchange>();
	private Map<String, Set<String>> childrenSessionsId = new HashMap<String, Set<String>>();
	/**
	 * Keyed by the missing parent id, which is null for sessions that have no parent; HashMap
	 * accepts a null key.
	 */
	private Map<String, Set<String>> orphan = new HashMap<String, Set<String>>();
	
	/**
	 * Returns the live map, which SessionAction and SessionContentProvider read directly.
	 */
	public Map<String, Set<String>> getChildrenSession() {
		return childrenSessionsId;
	}

	private Set<ISessionListViewer> changeListeners = new HashSet<ISessionListViewer>();

	public Collection<ISessionDataExchange> getRootSessions()
	{
		return rootSessions.values();
	}
	
	public Map<String, ISessionDataExchange> getAllSessionsMap() {
		return allSessions;
	}

	/**
	 * Expects the session's parent, if any, to be in allSessions already; synchronise ensures this
	 * by inserting every new session first. Without a known parent, the session becomes a root and
	 * is parked in orphan under its parent id. Any children parked under this session's own id are
	 * then adopted and dropped from the roots.
	 */
	public void addSession(ISessionDataExchange session){
		
		String parentId = null;
		try {
			parentId = session.getParentSessionId();
		} catch ( Exception e ) {
			// no parent id available: the session is handled as a root
		}
		ISessionDataExchange parent = null;
		if ( parentId != null ) {
			parent = allSessions.get(parentId);
		}
		
		if ( parent != null ) {
			Set<String> set = childrenSessionsId.get(parentId);
			if ( set == null ) {
				set = new HashSet<String>();
				childrenSessionsId.put(parentId, set);
			}
			
			set.add(session.getId());
			rootSessions.remove(session.getId());
		} else {
			rootSessions.put(session.getId(), session);
			
			Set<String> set = orphan.get(parentId);
			if ( set == null ) {
				set = new HashSet<String>();
				orphan.put(parentId, set);
			}
			
			set.add(session.getId());
		}
		
		// Example: child B arrived while its parent A was unknown, so B is a root and orphan maps
		// A to {B}. When A is added, A's children become {B} and B leaves the roots.
		Set<String> set = orphan.get(session.getId());
		
		if ( set != null && set.size() > 0 ) {
			childrenSessionsId.put(session.getId() , set);
			orphan.remove(session.getId());
			
			for ( String id : set ) {
				rootSessions.remove(id);
			}
		}
	}
	
	public void setSelection(ISessionDataExchange session)
	{
		for ( ISessionListViewer l : changeListeners ) {
			l.setSelection(session);
		}
	}

	public void synchronise(EngineServerWrapper.EngineIterator tmSessions)
	{
		Iterator<ISessionDataExchange> iter = tmSessions.iterator();
		Set<ISessionDataExchange> sessionToRemoved = new HashSet<ISessionDataExchange>();
		sessionToRemoved.addAll(allSessions.values());
		String sessionId = EngineVariable.INSTANCE.getSessionId();		
		// "-1" means no session is selected. It is mapped to "", so no session id below matches
		// it.
		sessionId = (sessionId != null && !sessionId.equals("-1")) ? sessionId : "";
		boolean sessionChanged = false;
		
		List<ISessionDataExchange> sessionToAdded = new ArrayList<ISessionDataExchange>();
		List<ISessionDataExchange> sessionsChanged = new ArrayList<ISessionDataExchange>();

		while (iter.hasNext()) {
			ISessionDataExchange sessionNew = iter.next();
			ISessionDataExchange sessionOld = findSession(sessionNew);
			if ( sessionOld != null ) {
				// Whatever is still in sessionToRemoved after the loop was missing from the
				// snapshot. The condition below skips a session only when all of these hold:
				// status and log type are unchanged, the new end date is set or the status is 10,
				// and both end dates are null or equal. A session that still has no end date and
				// has another status is therefore always refreshed.
				sessionToRemoved.remove(sessionOld);
				
				// unchanged finished or new sessions are skipped, running ones are always refreshed
				if ( isSessionChangedStatus(sessionNew, sessionOld)  || !( ( sessionNew.getEndDate() != null || sessionNew.getStatus() == 10) && ( ( sessionOld.getEndDate() == null && sessionNew.getEndDate() == null ) || ( sessionNew.getEndDate() != null && sessionOld.getEndDate() != null && sessionNew.getEndDate().compareTo(sessionOld.getEndDate()) == 0 ) ) ) ) {
					
					// These fields are copied onto the existing object, which keeps the identity
					// the viewers already hold for the update call.
					sessionOld.setStatus(sessionNew.getStatus());
					sessionOld.setLogType(sessionNew.getLogType());
					sessionOld.setEndDate(sessionNew.getEndDate());
					sessionOld.setBeginDate(sessionNew.getBeginDate());
					sessionOld.setLaunchMode(sessionNew.getLaunchMode());
					sessionOld.setExecutionMode(sessionNew.getExecutionMode());
					sessionOld.setIter(sessionNew.getIter() );
					sessionsChanged.add(sessionOld);
					
					if ( sessionNew.getId().equals(sessionId) ) {
						sessionChanged = true;
					}
				}
			} else {
				 sessionToAdded.add(sessionNew);
				 
				 
				if ( sessionNew.getId().equals(sessionId) ) {
					sessionChanged = true;
				}
			}
		}
		tmSessions.clean();

		// New sessions enter allSessions before any addSession call, so a child that comes before
		// its parent in the snapshot still finds that parent. Removed sessions leave allSessions
		// first, so removeSession does not promote a child that is leaving too.
		for (ISessionDataExchange sess : sessionToAdded ) {
			allSessions.put(sess.getId(), sess);
		}
		
		for (ISessionDataExchange session : sessionToRemoved) {
			allSessions.remove(session.getId());
		}
		
		for (ISessionDataExchange sess : sessionToAdded ) {
			addSession(sess);
		}
		
		for (ISessionDataExchange oldSession : sessionToRemoved) {
			removeSession(oldSession);
		}
		
		// Each listener gets updates, then additions, then removals, and a refresh only when the
		// tree structure changed.
		for (ISessionListViewer viewer : changeListeners)
		{
			if (sessionsChanged.size() > 0) {
				viewer.updateSessions(sessionsChanged.toArray());
			}	
			if (sessionToAdded.size() > 0) {
				viewer.addSessions(sessionToAdded.toArray());
			}
			if (sessionToRemoved.size() > 0) {
				// remove components for session not anymore found by tm service!
				viewer.removeSessions(sessionToRemoved.toArray());
			}
			
			if ( sessionToAdded.size() > 0 || sessionToRemoved.size() > 0 ) {
				viewer.refresh();
			}
		}
		
		// Fired when the currently selected session was updated or newly added.
		if ( sessionChanged ) {
			IndyEventManager.INSTANCE.handleEvent("EngineListener", "SessionChanged");
		}
	}
	
	public boolean isSessionChangedStatus(ISessionDataExchange session1, ISessionDataExchange session2) {
		// Only status and log type count as a status change; the other copied fields do not.
		if ( session1.getStatus() != session2.getStatus() || ( !equalsString(session1.getLogType(), session2.getLogType())) ) {
			return true;
		} 
		
		return false;
	}
	
	private boolean equalsString(String str1, String str2) {
		if ( str1 == null ) {
			if ( str2 == null ) {
				return true;
			} else {
				return false;
			}
		} 
		
		if ( str2 == null ) {
			return false;
		}
		
		return str1.equals(str2);
	}
	
	public ISessionDataExchange findSession(ISessionDataExchange session)
	{
		return allSessions.get(session.getId());
	}
	
	public int size()
	{
		return allSessions.size();
	}
/**
 * Remove session. Not only from the roots, also update the children!
 * @param session
 */
	public void removeSession(ISessionDataExchange session){
		// Children of the removed session become roots and are parked in orphan under its id, so
		// they attach to it again if it returns. The session itself leaves its parent's child set
		// and is parked under the parent id.
		rootSessions.remove(session.getId());
		
		Set<String> ids = childrenSessionsId.get(session.getId());

		if ( ids != null ) {
			for (String id : ids) {
				ISessionDataExchange child = allSessions.get(id);
				if ( child != null ) {
					rootSessions.put(id, child);
				}
			}
			
			orphan.put(session.getId(), ids);
		}
		
		if ( session.getParentSessionId() != null ) {
			Set<String> set = childrenSessionsId.get(session.getParentSessionId());
			if ( set != null ) {
				set.remove(session.getId());
			}
			set = orphan.get(session.getParentSessionId());
			if ( set == null ) {
				set = new HashSet<String>();
				orphan.put(session.getParentSessionId(), set);
			}
			set.add(session.getId());
		}
	}
	
	/**
	 * All four maps are cleared before the viewers are notified, so their refresh sees an empty
	 * model.
	 */
	public void removeAllSessions()
	{ 
		rootSessions.clear();
		childrenSessionsId.clear();
		allSessions.clear();
		orphan.clear();
		
		for (ISessionListViewer viewer : changeListeners)
		{
			viewer.removeAllSessions();
		}
	}
	
	public void removeChangeListener(ISessionListViewer viewer)
	{
		changeListeners.remove(viewer);
	}
	
	public void addChangeListener(ISessionListViewer viewer)
	{
		changeListeners.add(viewer);
	}
}
