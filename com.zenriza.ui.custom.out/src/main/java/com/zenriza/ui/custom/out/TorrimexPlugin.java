/*
 * Gives subclassing plug-ins one-call logging. Each error, info and warn overload wraps the
 * message, and the throwable if one is given, in a Status with the matching severity and the
 * subclass's getPluginId, then writes it to the plug-in's log.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base plugin class with logging helpers.
 */
public abstract class TorrimexPlugin extends AbstractUIPlugin {
	
	/**
	 * Its return value is the plug-in ID placed on every status these helpers log.
	 */
	abstract public String getPluginId();
	
	public void error(String s, Throwable t) {
		log(IStatus.ERROR, s, t);
	}
	
	public void error(String s) {
		log(IStatus.ERROR, s);
	}
	
	public void info(String s) {
		log(IStatus.INFO, s);
	}
	
	public void info(String s, Throwable t) {
		log(IStatus.INFO, s, t);
	}
	
	public void warn(String s) {
		log(IStatus.WARNING, s);
	}
	
	public void warn(String s, Throwable t) {
		log(IStatus.WARNING, s, t);
	}
	
	private void log(int severity, String s, Throwable t) {
		getLog().log(new Status(severity, getPluginId(), s, t));
	}
	
	private void log(int severity, String s) {
		getLog().log(new Status(severity, getPluginId(), s));
	}
}
