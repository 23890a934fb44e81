/*
 * Stand-in for the runtime engine's client API: a list of listeners that can be walked while listeners
 * add or remove themselves.
 */
package com.zenriza.engine.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList<T> {

	private final List<T> listeners = new CopyOnWriteArrayList<>();

	public void add(T listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void remove(T listener) {
		listeners.remove(listener);
	}

	public List<T> getList() {
		return listeners;
	}
}
