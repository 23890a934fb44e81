/*
 * Process-wide publish/subscribe registry reached through the shared INSTANCE. Listeners register
 * under an event-type string, and handleEvent passes the event object to each listener registered
 * for that type, in the order they were registered.
 */
package com.zenriza.ui.custom.out;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndyEventManager {

	public static interface IndyEventListener{
		public void notify(Object event);
	}
	
	public static IndyEventManager INSTANCE = new IndyEventManager();
	
	Map<String, List<IndyEventListener>> map = new HashMap<String, List<IndyEventListener>>();
	
	
	public void addListener(String eventType, IndyEventListener iel){
		List<IndyEventListener> list = map.get(eventType);
		if(list == null){
			list = new ArrayList<IndyEventListener>();
			map.put(eventType, list);
		}
		// A listener already registered for the type is not added again, so it is notified once
		// per event.
		if(!list.contains(iel))
			list.add(iel);
	}
	
	
	public void removeListener(String eventType, IndyEventListener iel){
		List<IndyEventListener> list = map.get(eventType);
		if(list != null){
			if(list.contains(iel))
				list.remove(iel);
		}
	}
	
	
	public void handleEvent(String eventType, Object event){
		List<IndyEventListener> list = map.get(eventType);
		if(list != null){
			// Iterates over a copy so listeners can add or remove themselves during dispatch
			// without a ConcurrentModificationException; such changes take effect from the next
			// event.
			for(IndyEventListener iel : new ArrayList<IndyEventListener>(list)){
				iel.notify(event);
			}
		}
	}
	
}
