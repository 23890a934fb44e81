/*
 * On macOS only, this widens the grid margins of a tabbed client composite and draws a focus frame
 * around it while a tiny list in the text control composite holds keyboard focus. handle registers
 * a Helper for a client composite only when that composite has a GridLayout and has no Helper in
 * the map yet. The map is synchronized and has weak keys, so an entry can go once its composite is
 * no longer referenced. The Helper turns a flag on and off as its list gains and loses focus and
 * redraws the client composite. Its paint listener then fills a band along the edge of the client
 * area.
 */
package com.zenriza.ui.custom.out.fixes;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;

public class MacOsTextHelper {
	
	/**
	 * Keys are client composites, held weakly. Values are their Helpers, kept only so that a
	 * second Helper is never attached to the same composite.
	 */
	private static final Map paintListeners = Collections.synchronizedMap(new WeakHashMap());  
	public static void handle(Composite textControlComposite, Composite tabbedClientComposite) {
		if (!"macosx".equals(Platform.getOS())){
			return;
		}
		Layout layout = tabbedClientComposite.getLayout();
		if (layout instanceof GridLayout) {
			((GridLayout) layout).marginWidth = 4;
			((GridLayout) layout).marginTop = 2;
			if(paintListeners.get(tabbedClientComposite) == null){
				paintListeners.put(tabbedClientComposite, new Helper(tabbedClientComposite,textControlComposite));
			}
		}
	}
	
	public static class Helper implements PaintListener, Listener  {
		private boolean focusOnCreatedList = false;
		// because of memory harvest
		private WeakReference<Composite> contentComposite;

		
		/**
		 * The list spans every grid column with a one-pixel height hint, so it can take focus
		 * while using almost no space.
		 */
		Helper(Composite contentComposite,Composite textControlComposite){
			this.contentComposite = new WeakReference<Composite>(contentComposite);
			List focusList =  new List(textControlComposite, SWT.NONE);
			if (textControlComposite.getLayout() instanceof GridLayout) {
				GridData gridData = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false, ((GridLayout) textControlComposite.getLayout()).numColumns, 1);
				gridData.heightHint = 1;
				focusList.setLayoutData(gridData);
			}
			focusList.addListener(SWT.FocusIn, this);
			focusList.addListener(SWT.FocusOut, this);
			contentComposite.addPaintListener(this);
		}

		
		public void handleEvent(Event event) {
			if (event.type == SWT.FocusOut) {
				focusOnCreatedList = false;
				redrawTopComposite();
			} else if (event.type == SWT.FocusIn) {
				focusOnCreatedList = true;
				redrawTopComposite();
			}
		}
		
		private void redrawTopComposite(){
			Composite c = contentComposite.get();
			if(c == null || c.isDisposed()){
				return;
			}
			c.redraw();
		}

		public void paintControl(PaintEvent e) {
			if (focusOnCreatedList) {
				Rectangle r = ((Composite) e.widget).getClientArea();
				// Insets the area by 4 pixels on each side. For example, a 100x50 client area
				// gives (4,4,92,42), and subtracting that from the full area leaves a 4-pixel
				// frame as the clip.
				r = new Rectangle(r.x + 4, r.y + 4, r.width - 8, r.height - 8);
				Region reg = new Region();
				reg.add(((Composite) e.widget).getClientArea());
				reg.subtract(r);
				e.gc.setClipping(reg);
				e.gc.setLineWidth(2);
				e.gc.setForeground(((Control) e.widget).getDisplay().getSystemColor(SWT.COLOR_GRAY));
				e.gc.setBackground(((Control) e.widget).getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				e.gc.fillRoundRectangle(reg.getBounds().x, reg.getBounds().y, reg.getBounds().width, reg.getBounds().height, 3, 3);
				reg.dispose();
			}
		}

	}

}
