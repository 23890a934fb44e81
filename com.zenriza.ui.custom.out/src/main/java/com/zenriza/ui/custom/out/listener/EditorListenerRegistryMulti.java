/*
 * Keeps a list of dispose listeners for each diagram editor. Register appends to the editor's
 * list, creating it on first use, so a listener registered twice fires twice. fireDispose calls
 * the listeners in registration order, then empties and removes the list.
 */
package com.zenriza.ui.custom.out.listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;

public class EditorListenerRegistryMulti {

	/**
	 * Keys are held strongly, so an editor stays reachable from this map until fireDispose runs
	 * for it; unregister removes only the listener, never the editor's list.
	 */
	static Map<DiagramEditor, List<EditorListener>> map = Collections.synchronizedMap(new HashMap<DiagramEditor, List<EditorListener> >());
	
	public static void register(final DiagramEditor editor, final EditorListener listener) {
		List<EditorListener> list = map.get(editor);
		if (list == null) {
			list = Collections.synchronizedList(new ArrayList<EditorListener>());
			map.put(editor, list);
		}
		list.add(listener);
	}
	
	public static void fireDispose(final DiagramEditor editor) {
		List<EditorListener> list = map.get(editor);
		if (list != null) {
			for (EditorListener listener: list) {
				listener.handleDispose(editor);
			}
			list.clear();
			map.remove(editor);
		}
	}
	
	static void unregister(final DiagramEditor editor, final EditorListener listener) {
		List<EditorListener> list = map.get(editor);
		if (list != null) 
			list.remove(listener);
	
	}
}
