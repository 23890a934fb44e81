/*
 * Asks a yes/no question and, on yes, calls the engine's log purge with the current time as
 * cutoff, then clears the shared session list; any exception is logged and shown in a blocking
 * error dialog.
 */
package com.zenriza.ui.engine.action;

import com.zenriza.ui.engine.EngineGlobal;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.statushandlers.StatusManager;

public class DeleteAllSessionAction implements IViewActionDelegate {

	public DeleteAllSessionAction() {
	}
	public void init(IViewPart view) {
		
	}
	@Override
	public void run(IAction action) {
		try{
			// The engine package's Messages is named in full because the simple name here resolves
			// to this package's own Messages class.
			if (MessageDialog.openQuestion(Display.getCurrent()
					.getActiveShell(), com.zenriza.ui.engine.Messages.DeleteAllSessionAction_0,
					com.zenriza.ui.engine.Messages.DeleteAllSessionAction_1)) {
					EngineGlobal.getEngine().purgeLogs(new Date());
			} 
			// This call sits outside the if, so the session list is cleared whether or not the
			// question was confirmed.
			EngineGlobal.getSessionList().removeAllSessions();
		}catch(Exception e){
			Status s = new Status(IStatus.ERROR, "com.zenriza.ui.engine",com.zenriza.ui.engine.Messages.DeleteAllSessionAction_2, e.getCause()==null? e:e.getCause());
			StatusManager.getManager().handle(s, StatusManager.LOG | StatusManager.BLOCK);
		}
	}
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
	}
	
}
