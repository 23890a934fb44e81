/*
 * Debounces text edits: each modification cancels the pending task and schedules doFilter on one
 * shared timer after the delay, optionally passing it to the SWT UI thread.
 */
package com.zenriza.ui.custom.out.common;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Display;

public class FilterViewerHelper {

    /**
     * One background thread serves every listener, so tasks run one after another and a slow
     * doFilter delays the others.
     */
    private static final Timer timer = new Timer("Search Timer");

    public static abstract class FilterTextModifyListener implements ModifyListener {

        boolean execInUIThread = false;

        volatile TimerTask task = null;

        private int delay;

        protected abstract void doFilter(ModifyEvent e);

        public FilterTextModifyListener(boolean execInUIThread, int delay) {
            this.execInUIThread = execInUIThread;
            this.delay = delay;
            // A zero or negative delay falls back to 300 ms.
            if (delay <= 0)
                this.delay = 300;

        }

        @Override
        public final void modifyText(final ModifyEvent e) {

            // Cancelling the previous task means only the last edit within the delay reaches
            // doFilter; a task already running is not interrupted.
            if (task != null)
                task.cancel();

            task = new TimerTask() {
                @Override
                public void run() {
                    // With execInUIThread, asyncExec on the default display lets doFilter touch
                    // widgets; otherwise it runs on the timer thread.
                    if (execInUIThread)
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                doFilter(e);
                            }
                        });
                    else
                        doFilter(e);
                }
            };

            timer.schedule(task, delay);

        }

    }
}
