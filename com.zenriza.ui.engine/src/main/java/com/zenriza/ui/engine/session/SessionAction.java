/*
 * Runs session commands chosen from a view's actions and decides when each action is enabled.
 * selectionChanged stores the latest selection and enables the action by its type, taken from
 * Util.extractActionType, and by the selected session's status. run acts only while EngineGlobal
 * reports a connection. It copies the current session id and selection, then makes the engine call
 * on a new background thread, so the UI thread does not wait on the engine. Both delete actions
 * then reset the stored session id to "-1" and raise a SelectionChanged event.
 */
package com.zenriza.ui.engine.session;

import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.custom.out.IndyEventManager;
import com.zenriza.ui.custom.out.Util;
import com.zenriza.ui.engine.EngineGlobal;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SessionAction implements IViewActionDelegate
{
	/**
	 * Last selection passed to selectionChanged; run reads it for the DELETE and DELETE_HIERARCHY
	 * actions.
	 */
	private ISelection selection;
	
	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view)
	{

	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		final String id = Util.extractActionType(action);

		if ( EngineGlobal.isConnected() )
		{
			// Both values are captured before the thread starts, so a later selection change or
			// session switch does not affect the command already running.
			final String sessionId = EngineVariable.INSTANCE.getSessionId();
			final ISelection selection = this.selection;
			
			Runnable runnable = new Runnable() {

				public void run()
				{
					try
					{
						if ( id.equals("RESTART") ) {
							EngineGlobal.getEngine().restartSession(sessionId);
						}
						else if ( id.equals("START") ) {
							
							EngineGlobal.getEngine().executeSession(sessionId);
						}
						if ( id.equals("STOP") )
						{
							EngineGlobal.getEngine().stopSession(sessionId, false);
						}
						else if ( id.equals("PAUSE") )
						{
							EngineGlobal.getEngine().stopSession(sessionId, true);
						}	
						else if (id.equals("DELETE")){
							// DELETE removes every selected session by its id, not only the
							// current one; selected elements that are not sessions are skipped.
							if ( selection instanceof StructuredSelection ) {
								for ( Object obj : ( ( StructuredSelection ) selection ).toArray() ) {
									if ( obj instanceof ISessionDataExchange ) {
										EngineGlobal.getEngine().deleteSession( ( ( ISessionDataExchange ) obj ).getId() );
									}
								}
							}
							EngineVariable.INSTANCE.setSessionId("-1");
							IndyEventManager.INSTANCE.handleEvent("EngineListener", "SelectionChanged");
						}
						else if (id.equals("DELETE_HIERARCHY")){
							// Collects the selected sessions and all their descendants into one
							// set, so each id is deleted once even when selected sessions lie
							// inside each other's subtrees.
							Set<String> hierarchy = new HashSet<String>();
							
							for ( Object obj : ( ( StructuredSelection )selection ).toArray() ) {
								if ( obj instanceof ISessionDataExchange ) {
									addAllHierarchy(((ISessionDataExchange) obj).getId(), hierarchy);
								}
							}
							
							for ( String sessionId : hierarchy ) {
								EngineGlobal.getEngine().deleteSession(sessionId);
							}
							
							EngineVariable.INSTANCE.setSessionId("-1");
							IndyEventManager.INSTANCE.handleEvent("EngineListener", "SelectionChanged");
						}
					}
					catch(Exception e)
					{
						logger.log(Level.WARNING, "An exception occured : ", e);
					}
				}
			};
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Depth-first walk over the children map of the shared SessionList. The contains check stops
	 * revisits, so a session reached twice ends the recursion there. Example: selecting A, whose
	 * children are B and C, where B has child D, yields {A, B, C, D}.
	 */
	private static void addAllHierarchy(String id, Set<String> hierarchy){
		if ( hierarchy.contains(id) ){
			return;
		}
		
		hierarchy.add(id);
		Set<String> children = EngineGlobal.getSessionList().getChildrenSession().get(id); 
		
		if ( children != null ) {
			for ( String sessionId : children ) {
				addAllHierarchy(sessionId, hierarchy);
			}
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		
		String id = Util.extractActionType( action );
		

		// DELETE is enabled for any selection, even an empty one.
		if ( id.equals("DELETE") )
		{
			action.setEnabled(true);
			return;
		}
		
		// Every other action starts disabled and is enabled only when one of the checks below
		// matches.
		action.setEnabled(false);
		
		Object[] objs = ( ( StructuredSelection ) selection ).toArray();
		
		// RESTART, STOP and START need exactly one selected session with a matching status code:
		// -1 or -2 for RESTART, 2 for STOP and 10 for START.
		if ( objs.length == 1 ) {
			ISessionDataExchange sess = ( ISessionDataExchange ) objs[ 0 ];
		if ( id.equals("RESTART") && (sess.getStatus() == -1
				|| sess.getStatus() == -2) )
		{
			action.setEnabled(true);
			return;
		}

		if ( id.equals("STOP") && sess.getStatus() == 2	) {
			action.setEnabled(true);
			return;
		}
		if ( id.equals("START") && sess.getStatus() == 10		) {
			action.setEnabled(true);
			return;
		}
		}
		
		// DELETE_HIERARCHY accepts any number of selected sessions and is enabled when at least
		// one of them has a non-empty set of child ids.
		if ( id.equals("DELETE_HIERARCHY") ){
			
			for ( Object obj : objs ) {
				if ( obj instanceof ISessionDataExchange ) {
					ISessionDataExchange sess = ( ISessionDataExchange ) obj;
					
					Set<String> children = EngineGlobal.getSessionList().getChildrenSession().get(sess.getId());
				
					if ( children != null && children.size() > 0 ) {
						action.setEnabled(true);
						return;
					}
				}
			}
			
			return;
		}
		
	}
}
