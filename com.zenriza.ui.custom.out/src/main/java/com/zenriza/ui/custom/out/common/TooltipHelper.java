/*
 * Shows a text popup beside a control on hover. The popup shell is built up front and hidden;
 * hovering the control shows it after 50 ms and installs display-wide filters. Mouse moves
 * schedule a delayed close, and hovers elsewhere hide it unless the cursor is over the popup or
 * control. Clicking inside the popup pins it by rebuilding it as a resizable shell; clicking
 * outside a pinned popup unpins it. Disposing the control disposes the popup.
 */
package com.zenriza.ui.custom.out.common;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class TooltipHelper {

    /**
     * True while the popup is pinned by a click; it blocks the hover and close paths and makes
     * createPopup add SWT.RESIZE.
     */
    private boolean toolTipActive = false;
    private Shell popup = null;
    private String text;
    /**
     * Runs in the UI thread and hides the popup unless it is pinned or already disposed.
     */
    private UIJob scheduleClose =  new UIJob(Messages.TooltipHelper_0)  {
        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            if(!toolTipActive && popup != null && !popup.isDisposed())
                hideTooltip();
            return Status.OK_STATUS;
        }
    };
    
    private Listener displayListener = new Listener() {
        public void handleEvent(Event event) {
            // A hover anywhere on the display starts the cursor check in hideTooltip while
            // unpinned.
            if(event.type == SWT.MouseHover) {
                if(!toolTipActive) {
                    hideTooltip();
                }
            }
            // Scheduling only when the job is not already sleeping means later moves do not push
            // the close back; it fires 500 ms after the first move.
            if(event.type == SWT.MouseMove) {
                // close delayed so the pointer can still reach the popup
                if(scheduleClose.getState() != Job.SLEEPING)
                    scheduleClose.schedule(500);
            }
            // Unpinned click inside the popup rebuilds it as pinned and opens it. Disposing the
            // old shell removed the filters, so MouseDown and MouseHover are added again;
            // MouseMove is not, so moves no longer schedule a close.
            if(event.type == SWT.MouseDown) {
                if(!toolTipActive) {
                    Point pt = popup.getDisplay().getCursorLocation();
                    Rectangle r1 = popup.getBounds();
                    if(r1.contains(pt)) {
                        popup.close();
                        toolTipActive = true;
                        createPopup();
                        relocatePopup();
                        popup.open();
                        popup.getDisplay().addFilter(SWT.MouseDown, displayListener);
                        popup.getDisplay().addFilter(SWT.MouseHover, displayListener);
                    }
                 }else {
                     // Pinned click outside the popup unpins it and rebuilds a plain hidden shell;
                     // the dispose listener has removed the filters.
                     Point pt = popup.getDisplay().getCursorLocation();
                     Rectangle r1 = popup.getBounds();
                     if(!r1.contains(pt)) {
                         toolTipActive = false;
                         popup.close();
                         createPopup();
                     }
                 }
            }
        }
    };
    
    
    private Listener listener = new Listener() {
        public void handleEvent(Event event) {
            // Ignored while pinned; only a hover over the control while the popup is hidden or
            // gone starts showing it.
            if(!toolTipActive) {
                switch (event.type) {
                case SWT.MouseHover:
                    if (popup == null || popup.isDisposed() || !popup.isVisible()) {
                        // Waits 50 ms, then shows the existing popup, installs the three display
                        // filters and positions it.
                        event.widget.getDisplay().timerExec(50, new Runnable() {
                            @Override
                            public void run() {
                                if(popup != null && !popup.isDisposed()) {
                                    popup.setVisible(true);
                                    popup.getDisplay().addFilter(SWT.MouseDown, displayListener);
                                    popup.getDisplay().addFilter(SWT.MouseHover, displayListener);
                                    popup.getDisplay().addFilter(SWT.MouseMove, displayListener);
                                    relocatePopup();
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    private Control control;

    private boolean sizeInitialized = false;
    
    /**
     * Places the popup under the control in display coordinates, kept inside the display's client
     * area.
     */
    protected void relocatePopup() {
        if(control == null || control.isDisposed())
            return;
        Rectangle clientArea = control.getDisplay().getClientArea();
        Point preferredLocation = control.getLocation();
        preferredLocation.y += control.getSize().y;
        preferredLocation = control.getParent().toDisplay(preferredLocation);
        // A control in the left half confines the popup to that half: on a 1920-pixel-wide area
        // with the control at x 100, the usable width becomes 960.
        if((clientArea.width / 2) > preferredLocation.x)
        {
            clientArea.width = clientArea.width / 2;
        }
        Point preferredSize = popup.getSize();
        // The first call grows the computed size by 20 in each direction; later calls keep
        // whatever size the popup has, including a user resize.
        if(!sizeInitialized){
            preferredSize.x += 20;
            preferredSize.y += 20;
            sizeInitialized = true;
        }
        // If the popup would run past the bottom, it moves up by its height, then is clamped to
        // the top edge.
        if((preferredLocation.y + preferredSize.y) > clientArea.height)
            preferredLocation.y -= preferredSize.y;
        if(preferredLocation.y <clientArea.y)
            preferredLocation.y = clientArea.y;
        
        // Overflow on the right moves x to width minus popup width: x 700, width 960 and popup 420
        // give 700 minus 160, so 540.
        if((preferredLocation.x + preferredSize.x) > clientArea.width)
            preferredLocation.x -= preferredLocation.x- (clientArea.width - preferredSize.x);
        if(preferredLocation.x <clientArea.x)
            preferredLocation.x = clientArea.x;
        
        popup.setLocation(preferredLocation.x, preferredLocation.y);
        popup.setSize(preferredSize.x, preferredSize.y);
        
    }

    /**
     * After 50 ms, hides only if the cursor is in neither the popup nor the control, and removes
     * the filters so the next hover installs them again.
     */
    private void hideTooltip() {
        popup.getDisplay().timerExec(50, new Runnable() {
            @Override
            public void run() {
                Point pt = popup.getDisplay().getCursorLocation();
                Rectangle r1 = popup.getBounds();
                Rectangle r2 = control.getBounds();
                // Control bounds are relative to its parent, so they are rebuilt from the
                // control's display origin to compare with the cursor.
                Point p = control.toDisplay(0, 0);
                r2 = new Rectangle(p.x, p.y, r2.width, r2.height);
                if (!(r1.contains(pt)||r2.contains(pt))) {
                    popup.getDisplay().removeFilter(SWT.MouseDown, displayListener);
                    popup.getDisplay().removeFilter(SWT.MouseHover, displayListener);
                    popup.getDisplay().removeFilter(SWT.MouseMove, displayListener);
                    popup.setVisible(false);
                }
            }
        });
    }

    private void createPopup() {
        // Disposing the old shell fires its dispose listener, which removes the display filters.
        if (popup != null && !popup.isDisposed()) {
            popup.dispose();
        }

        // The new shell is not opened; it becomes visible only through setVisible or open.
        popup = new Shell(control.getShell(), toolTipActive? SWT.TOOL | SWT.RESIZE: SWT.TOOL);
        popup.setLayout(new FillLayout());
        Text l = new Text(popup, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        l.setText(this.text);
        l.setEditable(false);
        l.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        // Sized to fit the text; relocatePopup later adds its margin.
        popup.setSize(popup.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // A discarded popup takes its display filters with it, whichever path disposed it.
        popup.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                e.display.removeFilter(SWT.MouseDown, displayListener);
                e.display.removeFilter(SWT.MouseHover, displayListener);
                e.display.removeFilter(SWT.MouseMove, displayListener);
            }
        });
    }

    /**
     * Removes filters, cancels a pending close and disposes the popup; a second call skips all of
     * this because popup is then null.
     */
    public void dispose() {
        if (popup != null && !popup.isDisposed()) {
            popup.getDisplay().removeFilter(SWT.MouseDown, displayListener);
            popup.getDisplay().removeFilter(SWT.MouseHover, displayListener);
            popup.getDisplay().removeFilter(SWT.MouseMove, displayListener);
            
            if(scheduleClose.getState() != Job.NONE)
                scheduleClose.cancel();
            
            popup.dispose();
            popup = null;
        }
        control = null;
    }

    /**
     * Add a tooltip handling to one widget
     */
    public TooltipHelper(String content, Control control) {
        this.control = control;
        this.text = content;
        // The hidden popup exists from the start, so a hover only needs to show it.
        createPopup();
        control.addListener(SWT.MouseHover, listener);
        // Ties cleanup to the control's lifetime, so dispose runs when the control is disposed.
        control.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                dispose();
            }
        });
    }
}
