/*
 * Keeps a thread-safe list of runtime listeners and hands each dispatched connect, open or
 * disconnect event to them in registration order.
 */
package com.zenriza.ui.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventDispatcher
{
	public static interface RuntimeListener
	{
		public void handleEvent(RuntimeEvent event);
	}
	
	public static enum RuntimeEventType {connect,open,disconnect}
	
	public static class RuntimeEvent
	{
		public String host;
		public String port;
		public String name;
		public RuntimeEventType type;
		public String user;
		public String password;
	}
	
	List<RuntimeListener> runtimeListeners = Collections.synchronizedList(new ArrayList<RuntimeListener>());
	
	public void addRuntimeListeners(RuntimeListener listener)
	{
		runtimeListeners.add(listener);
	}
	
	public void removeRuntimeListeners(RuntimeListener listener)
	{
		runtimeListeners.remove(listener);
	}
	
	public void dispatchEvent(RuntimeEvent re)
	{
		// Iterating a synchronized list needs its lock, so add and remove calls from other threads
		// wait until every listener has run.
		synchronized(runtimeListeners)
		{
			for (RuntimeListener rl : runtimeListeners)
			{
				rl.handleEvent(re);
			}
		}
	}

	
}
