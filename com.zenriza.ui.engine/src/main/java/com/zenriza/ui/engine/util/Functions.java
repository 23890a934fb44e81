/*
 * Static helpers for the engine UI: finding or creating a named console, dumping a variable map to
 * standard output, mapping session and action status codes to icons and colors, formatting
 * timestamps, and reading the id of the action selected in EngineGlobal. The action-status helpers
 * delegate lookup to ActionStatus and fall back to null or cyan when no status matches. The
 * selection helpers read EngineGlobal's selected action and return null when nothing is selected.
 */
package com.zenriza.ui.engine.util;

import com.zenriza.engine.core.common.objects2.IVariable;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.engine.Activator;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.api.ActionStatus;
import com.drarara.xdi.designer.core.MonitorCapability;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

public class Functions {

	public final static int ACTION_NOT_GENERATED = -1000;
	public final static int ACTION_TOLERATED_ERRORS = -1001;
	
	/**
	 * Returns the first registered console whose name equals the argument, cast to MessageConsole;
	 * otherwise it creates, registers and returns a new one, so repeated calls with one name share
	 * a console.
	 */
	public static MessageConsole findConsole(String name) {

		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		for (int i = 0; i < existing.length; i++) {
			if (name.equals(existing[i].getName())) {
				return (MessageConsole) existing[i];
			}
		}
		// no console found, so create a new one
		MessageConsole myConsole = new MessageConsole(name, null);
		conMan.addConsoles(new IConsole[] { myConsole });
		return myConsole;
	}
	/**
	 * A convenient method to print a TreeMap content
	 * @param tm TreeMap to print
	 */
	public static void printVariableList(TreeMap tm)
	{
		// Keys must be Strings and values IVariable, or the casts below throw; keys are walked
		// from the argument, values are read from the copy, and names print in ascending key
		// order.
		TreeMap _tm = new TreeMap(tm);
		Iterator it = tm.keySet().iterator();
		while(it.hasNext())
		{
			String aName = (String) it.next();
			System.out.println("---- "+aName);
			IVariable var = (IVariable) _tm.get(aName);
			System.out.println("\tValue = "+var.getValue());
			System.out.println("\tType  = "+var.getType());
		}
	}
	
	
	/**
	 * Return the image associated with this session status
	 * @param status
	 * @return
	 */
	public static Image getImageSessionStatus(int status)
	{
		// Codes 9 and 10 both map to the wait icon; any code not listed returns null, so callers
		// must handle a missing image.
		switch (status) {
		case 9:
			return Activator.getImage("icons/Wait16x16.png"); //$NON-NLS-1$
		case 1:
			return Activator.getImage("icons/OK1_16x16.png"); //$NON-NLS-1$
		case 2:
			return Activator.getImage("icons/Running16x16.png"); //$NON-NLS-1$
		case -4:
			return Activator.getImage("icons/Dead16x16.png"); //$NON-NLS-1$
		case -1:
			return Activator.getImage("icons/Error_16x16.png"); //$NON-NLS-1$
		case -2:
			return Activator.getImage("icons/Killed16x16.png"); //$NON-NLS-1$
		case 10:
			return Activator.getImage("icons/Wait16x16.png"); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Return the image for a integer action staus
	 * @param status constant action status
	 * @return
	 */
	public static Image getImageActionStatus(int status, boolean toleratedError)
	{
		
		ActionStatus as = ActionStatus.getActionStatusById(status,toleratedError);
		if (as==null)
			return null;
		return as.getImage();
	}
	
	public static Color getColorActionStatus(int intStatus, boolean toleratedError) {
		ActionStatus as = ActionStatus.getActionStatusById(intStatus,toleratedError);
		if (as==null)
			return ColorConstants.cyan;
		return as.getColor();
	}
	
	public static  String getFormatDate(Date date )
	{
		String pattern1 = "yyyy/MM/dd HH:mm:ss.SSS";
		// A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
		// output is year/month/day, a 24-hour time and milliseconds, in the default time zone.
		SimpleDateFormat formatter1 = new SimpleDateFormat(pattern1);
		return (formatter1.format(date)).toString(); 
	}

	public static String getCurrrentActionId() {
		String result = null;
		if (EngineGlobal.getSelectedAction() != null) {
			result = EngineGlobal.getSelectedAction().getId();
		}
		return result;
	}

	public static String getFirstCurrrentActionId() {
		String result = null;
		if (EngineGlobal.getSelectedAction() != null) {
			result = EngineGlobal.getSelectedAction().getId();
			try {
				// When the engine reports instantiated ids for the selected action in the current
				// session, the first key the map's iterator yields replaces the plain action id; a
				// null or empty map, or any exception, keeps the action's own id.
				Map<String, Map<String, Object>> map = EngineGlobal.engine.getLstInstanciatedIds(
						EngineVariable.INSTANCE.getSessionId(), EngineGlobal.getSelectedAction().getId());
				if (map != null && map.size() > 0) {
					result = map.keySet().iterator().next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static MonitorCapability getCurrrentAction() {
		return EngineGlobal.getSelectedAction();
	}
	
}
