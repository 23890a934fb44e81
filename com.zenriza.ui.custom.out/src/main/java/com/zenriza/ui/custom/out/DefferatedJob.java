/*
 * Defers a subclass's run to a later turn of the SWT event loop, wrapped in SafeRunnable so an
 * exception is handled there instead of escaping. scheduleMode1 runs it on the UI thread only if
 * the owner still sits in a resource at that moment; scheduleMode2 runs it unconditionally behind
 * a busy cursor through the workbench progress service.
 */
package com.zenriza.ui.custom.out;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public abstract class DefferatedJob {
    /**
     * Checked by scheduleMode1 when the work runs; null skips the work.
     */
    EObject owner;

    public DefferatedJob(EObject owner) {
        this.owner = owner;
    }

    public void scheduleMode1() {
        Display display = Display.getCurrent();
        // Off the UI thread getCurrent is null, so the default display is used and this method can
        // be called from any thread.
        if (display == null) {
            display = Display.getDefault();
        }
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                SafeRunnable.run(new SafeRunnable() {
                    @Override
                    public void run() {
                        if (owner != null && owner.eResource() != null) {
                            DefferatedJob.this.run();
                        }
                    }
                });
            }
        });
    }

    public void scheduleMode2() {
        // getCurrent is null off the UI thread, so this method needs to be called on the UI
        // thread.
        Display.getCurrent().asyncExec(new Runnable() {
            @Override
            public void run() {
                SafeRunnable.run(new SafeRunnable() {
                    @Override
                    public void run() {
                        IRunnableWithProgress rwp = new IRunnableWithProgress() {
                            /**
                             * {@inheritDoc}
                             * 
                             * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse .core.runtime.IProgressMonitor)
                             */
                            @Override
                            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                DefferatedJob.this.run();
                            }
                        };
                        IWorkbench wb = PlatformUI.getWorkbench();
                        IProgressService ps = wb.getProgressService();
                        try {
                            // busyCursorWhile runs the runnable in a separate non-UI thread, so
                            // run should not touch widgets in this mode; failures are only
                            // printed.
                            ps.busyCursorWhile(rwp);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public abstract void run();
}
