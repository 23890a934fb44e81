/*
 * Keeps at most one dispose listener per diagram editor in a synchronized map. Registering again
 * replaces the earlier listener, fireDispose notifies the listener and then drops the entry, and
 * unregister drops it without notifying.
 */
package com.zenriza.ui.custom.out.listener;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;

public class EditorListenerRegistry {

	/**
	 * Weak keys let an editor that is never fired or unregistered be collected together with its
	 * entry.
	 */
	static Map<IDiagramWorkbenchPart, EditorListener> map = Collections.synchronizedMap(new WeakHashMap<IDiagramWorkbenchPart, EditorListener>());
	
	public static void register(final IDiagramWorkbenchPart editor, final EditorListener listener) {
		map.put(editor, listener);
	}
	
	public static void fireDispose(final IDiagramWorkbenchPart editor) {
		EditorListener listener = map.get(editor);
		if (listener != null) {
			listener.handleDispose(editor);
		}
		map.remove(editor);
	}
	
	public static void unregister(final IDiagramWorkbenchPart editor) {
		map.remove(editor);
	}
}
