/*
 * Saves and restores the scroll position, top margin and selection of one StyledText for each
 * displayed model object, so returning to an object puts the view back where the user left it.
 * enable must be called first. It hooks scrollbar selections and left mouse-downs so that
 * updateInfo snapshots the widget into memory under the current context, and it registers a part
 * listener that tracks the active editor. setContext then switches the current object and applies
 * any stored Info. Contexts are grouped per editor in editorContexts, so closing an editor removes
 * every snapshot it owned.
 */
package com.zenriza.ui.custom.out;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * remembers the location details of a StyledText and its provided editorInput.
 */
public class StyledTextLocationManager {

	/**
	 * Object to remember location details about a styledText and its contexts
	 */
	public class Info {
		/**
		 * Snapshot of the widget values read back in setContext, taken together at one moment.
		 */
		Point selection;
		int hIndex, topIndex, topMargin, topPixel;

		Info(Point selection, int hIndex, int topIndex, int topMargin,
				int topPixel) {
			this.selection = selection;
			this.hIndex = hIndex;
			this.topIndex = topIndex;
			this.topMargin = topMargin;
			this.topPixel = topPixel;
		}

		public Point getSelection() {
			return selection;
		}

		public int gethIndex() {
			return hIndex;
		}

		public int getTopIndex() {
			return topIndex;
		}

		public int getTopMargin() {
			return topMargin;
		}

		public int getTopPixel() {
			return topPixel;
		}
	}

	private WeakReference<StyledText> controlRef;

	/**
	 * Caret moves made with the keyboard take no snapshot. The stored selection is whatever it was
	 * at the last click or scroll.
	 */
	private Listener styledTextListener = new Listener() {
		public void handleEvent(Event event) {
			// only left mouse-down events trigger a snapshot; scrollbar
			// selections always do
			if (event.type == SWT.MouseDown && event.button != 1)
				return;

			updateInfo();
		}
	};

	/**
	 * Keyed by the model object using its equals and hashCode. Keys are held weakly here, but
	 * editorContexts holds the same objects strongly until their editor closes.
	 */
	private Map<Object, Info> memory = new WeakHashMap<Object, Info>();
	private WeakReference<Object> context = null;

	private IEditorPart currentEditor = null;
	/**
	 * Each editor maps to every object shown while it was active, so partClosed knows which memory
	 * entries to drop.
	 */
	private Map<IEditorPart, Set<Object>> editorContexts = new HashMap<IEditorPart, Set<Object>>();

	private IPartListener editorsListener = new IPartListener() {

		@Override
		public void partOpened(IWorkbenchPart part) {
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
		}

		@Override
		public void partClosed(IWorkbenchPart part) {
			if (part instanceof IEditorPart) {
				// drop the remembered contexts of the closed editor
				if (currentEditor == part) {
					currentEditor = null;
				}
				Set<Object> c = editorContexts.remove(part);
				
				if(c != null) {
					for (Object k : c) {
						memory.remove(k);
					}
				}
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
		}

		@Override
		public void partActivated(IWorkbenchPart part) {
			if (part instanceof IEditorPart) {
				currentEditor = (IEditorPart) part;
			}
		}
	};

	/**
	 * Enables the manager for the given StyledText.
	 * 
	 * @param widget
	 *            the StyledText to target
	 */
	public void enable(StyledText widget) {
		if (widget.getVerticalBar() != null)
			widget.getVerticalBar().addListener(SWT.Selection,
					this.styledTextListener);
		if (widget.getHorizontalBar() != null)
			widget.getHorizontalBar().addListener(SWT.Selection,
					this.styledTextListener);
		widget.addListener(SWT.MouseDown, this.styledTextListener);
		memory.clear();
		controlRef = new WeakReference<StyledText>(widget);
		currentEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getActiveEditor();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.addPartListener(editorsListener);
	}

	/**
	 * Set the model object being displayed and restore its remembered
	 * location, if any.
	 * 
	 * @param editedObject
	 *            the target model object
	 */
	public void setContext(Object editedObject) {
		// A null object clears the context, so later snapshots are not stored. If there is no
		// active editor, a non-null object is ignored and the previous context stays in effect.
		if (editedObject == null) {
			context = new WeakReference<Object>(null);
		}
		if (currentEditor == null || editedObject == null)
			return;
		context = new WeakReference<Object>(editedObject);
		Set<Object> contexts = editorContexts.get(currentEditor);
		if (contexts == null) {
			editorContexts.put(currentEditor, contexts = new HashSet<Object>());
		}
		contexts.add(context.get());
		// If the widget has been garbage collected, all snapshots are discarded.
		StyledText t = controlRef.get();
		if (t != null) {
			Info i = getContextInfo();
			if (i != null) {
				t.setTopIndex(i.getTopIndex());
				t.setHorizontalIndex(i.gethIndex());
				t.setTopMargin(i.getTopMargin());
				t.setTopPixel(i.getTopPixel());
				if (i.getSelection() != null) {
					// The stored selection can exceed the current text length if the content
					// changed since the snapshot. The failure is swallowed, so the scroll restore
					// already applied still stands.
					try {
						t.setSelection(i.getSelection());
					} catch (Exception e) {
					}
				}
			}
		} else {
			memory.clear();
		}
	}

	private void updateInfo() {
		StyledText widget = controlRef.get();
		if (widget != null && !widget.isDisposed() && context != null && context.get() != null) {
			memory.put(context.get(), new Info(widget.getSelection(), widget
					.getHorizontalIndex(), widget.getTopIndex(), widget
					.getTopMargin(), widget.getTopPixel()));
		}
	}

	private Info getContextInfo() {
		// Requires context to be non-null, which setContext ensures before calling. On the first
		// view of an object it returns null and nothing is restored.
		return this.memory.get(this.context.get());
	}

	/**
	 * Disposes the manager. this only wipes the enclosed data
	 */
	public void dispose() {
		// After this, updateInfo stores nothing until setContext assigns a new context.
		context = null;
		memory.clear();
	}

}
