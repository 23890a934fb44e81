/*
 * Shows a modal dialog with calendar and time widgets whose listeners edit one shared Date, so
 * date and time can be picked in either order. On OK, that Date goes to the engine's log purge and
 * the session list is cleared. Failures are logged and shown in a blocking dialog.
 */
package com.zenriza.ui.engine.action;

import com.zenriza.ui.engine.EngineGlobal;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.statushandlers.StatusManager;

public class DeleteUntilSessionAction implements IViewActionDelegate {

	public DeleteUntilSessionAction() {
	}
	public void init(IViewPart view) {
		
	}
	@Override
	public void run(IAction action) {
		// One-element arrays let the anonymous classes below update values that this method reads
		// after the dialog closes.
		final Date date [] = new Date[1];
		final DateTime dateTime []  = new DateTime[2];
		Dialog d = new Dialog(Display.getCurrent().getActiveShell()){
			@Override
			protected Control createDialogArea(Composite parent) {
				Composite composite = (Composite) super.createDialogArea(parent);
				final Date dateValue = new Date();
				// This is the default cutoff if no widget is touched: the time the dialog area was
				// built. It stays a separate object from dateValue until the first selection.
				date[0] = new Date();
				dateTime[0] = new DateTime(composite, SWT.CALENDAR );
				dateTime[0].addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Resetting the day to 1 first prevents rollover: with today Jan 31,
						// setMonth(1) alone would give Feb 31, which Date normalizes into early
						// March.
						dateValue.setDate(1);
						dateValue.setYear(dateTime[0].getYear()-1900);
						dateValue.setMonth(dateTime[0].getMonth());
						dateValue.setDate(dateTime[0].getDay());
						date[0] = dateValue;
						super.widgetSelected(e);
					}
				});
				dateTime[1] = new DateTime(composite, SWT.TIME);
				dateTime[1].addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						dateValue.setHours(dateTime[1].getHours());
						dateValue.setMinutes(dateTime[1].getMinutes());
						dateValue.setSeconds(dateTime[1].getSeconds());
						date[0] = dateValue;
						super.widgetSelected(e);
					}
				});
				return composite;
			}
		};
		// Blocking makes open() return only after the dialog closes, so the return code checked
		// below reflects the user's choice.
		d.setBlockOnOpen(true);
		d.open();
		if(d.getReturnCode()==Dialog.OK){//OK
			try{
				EngineGlobal.getEngine().purgeLogs(date[0]);
				EngineGlobal.getSessionList().removeAllSessions();
			}catch(Exception e){
				Status s = new Status(IStatus.ERROR, "com.zenriza.ui.engine", Messages.DeleteUntilSessionAction_0, e.getCause()==null? e:e.getCause());//$NON-NLS-1$
				StatusManager.getManager().handle(s, StatusManager.LOG | StatusManager.BLOCK);
			}
		}
	}
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
	}
	
}
