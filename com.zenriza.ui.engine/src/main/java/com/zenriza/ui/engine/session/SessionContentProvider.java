/*
 * Feeds the session tree viewer from a SessionList and applies the list's change notifications to
 * that viewer. Tree content is read on demand. getElements, and getChildren with the list as
 * parent, return the root sessions; other children are resolved from the list's child-id map
 * through its map of all sessions. As an ISessionListViewer, it registers on the list in
 * inputChanged and unregisters in dispose. It turns each add, remove, update or refresh
 * notification into the matching TreeViewer call.
 */
package com.zenriza.ui.engine.session;

import com.zenriza.engine.core.common.objects2.ISessionDataExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Controller of the SessionList. 
 * 
 * On top of implementing the Interface ITreeContentProvider 
 * (which gives us access to the Model), this implements the Interface 
 * 
 * ISessionListViewer which is how the Model updates the viewers.
 * 
 * 
 */
public class SessionContentProvider implements ITreeContentProvider, ISessionListViewer{

	private SessionList list;
	private TreeViewer tblViewer; 

	public SessionContentProvider(SessionList list, TreeViewer tblViewer)
	{
		this.list = list;
		this.tblViewer = tblViewer;
	}

	
	/**
	 * Moves the listener registration from the old input to the new one; both inputs are cast to
	 * SessionList.
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
		if(newInput != null)
		{
			((SessionList) newInput).addChangeListener(this);
		}
		if(oldInput != null)
		{
			((SessionList) oldInput).removeChangeListener(this);
		}
	}

	public void dispose()
	{
		list.removeChangeListener(this);
	}

	/**
	 * Cache of tree paths keyed by session id, filled by getTreePath.
	 */
	Map<String, TreePath> map = new HashMap<String, TreePath>();

	/**
	 * 
	 * @see ISessionListViewer#addSessions(Object[])
	 */
	public void addSessions(Object[] sessions)
	{
		tblViewer.add("", sessions);
	}
	
	/**
	 * Builds the path from the root down to the session by recursing on the parent found in the
	 * list's map of all sessions, and caches each level. If the parent id is null or unknown, the
	 * session gets a one-element path, like a root. Example: C with parent B, B with parent A, and
	 * A without a parent gives the path [A, B, C].
	 */
	TreePath getTreePath(ISessionDataExchange session){
		TreePath tp = map.get(session.getId() );
		
		if (tp == null){
			String parentId = session.getParentSessionId();
			if ( parentId != null ){
				ISessionDataExchange parent = list.getAllSessionsMap().get(parentId);
			
				if ( parent != null ) {
					tp = getTreePath(parent).createChildPath(session);
					map.put(session.getId(), tp);
					return tp;
				}
			}
			
			tp = new TreePath(new Object[] {session});
			map.put(session.getId() , tp);
		}
		
		return tp;
	}

	/**
	 * 
	 * @see ISessionListViewer#removeSessions(Object[])
	 */
	public void removeSessions(Object[] sessions) {
		tblViewer.remove(sessions);
	}


	/**
	 * 
	 * @see ISessionListViewer#updateSessions(Object[])
	 */
	public void updateSessions(Object[] sessions)
	{
		tblViewer.update(sessions, null);
	}

	/**
	 * 
	 * @see ISessionListViewer#removeAllSessions()
	 */
	public void removeAllSessions()
	{
		// The model has already cleared its maps before this call, so a full refresh empties the
		// tree.
		tblViewer.refresh();
	}

	/* (non-Javadoc)
	 * @see com.zenriza.ui.engine.session.ISessionListViewer#setSelection(com.zenriza.engine.core.common.objects2.ISessionDataExchange)
	 */
	public void setSelection(final ISessionDataExchange session)
	{
		// Wraps the single session as a one-element structured selection for the viewer.
		tblViewer.setSelection( new IStructuredSelection() {

			public Object getFirstElement() {
				return session;
			}

			public Iterator iterator() {
				return toList().iterator();
			}

			public int size() {
				return 1;
			}

			public Object[] toArray() {
				return new Object[] { session };
			}

			public List toList() {
				return Collections.singletonList(session);
			}

			public boolean isEmpty() {
				return false;
			} });
	}
	
	public Object[] getChildren(Object parentElement) {
		if ( parentElement instanceof SessionList ) {
			return list.getRootSessions().toArray();
		}
		// Child ids with no entry in the map of all sessions are skipped, so the returned array
		// can be shorter than the id set.
		List _list = new ArrayList();
		Set<String> set = list.getChildrenSession().get( ( ( ISessionDataExchange ) parentElement ).getId() );
		if ( set != null ) {
			for (String sessionID : set) {
				ISessionDataExchange child = list.getAllSessionsMap().get(sessionID);
				if ( child != null ) {
					_list.add(child);
				}
			}
		}
		
		return _list.toArray();
	}

	public Object getParent(Object element) {
		String sessionId = ( ( ISessionDataExchange ) element ).getParentSessionId();
		if ( sessionId != null) {
			return list.getAllSessionsMap().get(sessionId);
		}
		
		return null;
	}

	public boolean hasChildren(Object element) {
		
		Set<String> set = list.getChildrenSession().get( ( ( ISessionDataExchange ) element ).getId() );
		
		if ( set != null && set.size()  > 0 ) {
			return true;
		}
		
		return false;
	}

	public Object[] getElements(Object inputElement) {
		Object o[] = list.getRootSessions().toArray();
		
		for(int i = 0, n = o.length; i < n; i++){
			// Fails at once if a root entry is null.
			Assert.isNotNull(o[i]);
		}
		
		return o;
	}

	public void refresh() {
		// Expanded elements are read before the refresh and expanded again after it, so a
		// structural refresh keeps the user's open branches.
		Object[] expandedElements = tblViewer.getExpandedElements();
		tblViewer.refresh();
		for (Object element : expandedElements) {
			tblViewer.setExpandedState(element, true);
		}		
	}
}
