/*
 * A workspace job that runs either an operation through the workbench's operation history or a
 * plain Runnable, depending on which constructor built it.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.internal.resources.InternalWorkspaceJob;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;

public class CustomInternalWorksapceJob extends InternalWorkspaceJob {

	Runnable	runnable;
	AbstractOperation	op;

	public CustomInternalWorksapceJob(String name,Runnable runnable) {
		super(name, (Workspace)ResourcesPlugin.getWorkspace());
		this.runnable	= runnable;
	}
	public CustomInternalWorksapceJob(String name,AbstractOperation op) {
		super(name, (Workspace)ResourcesPlugin.getWorkspace());
		this.op	= op;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		 // The history is fetched from the workbench on each run, so the job needs a running
		 // workbench.
		 IOperationHistory operationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
		IStatus	st;
		if(op != null){
			try{
			st = operationHistory.execute(op, monitor, null);
			}catch(Exception e){
				// Any exception from executing the operation becomes an ERROR status whose message
				// joins the job name and the exception message, instead of propagating.
				st	= new Status(IStatus.ERROR, "com.zenriza.ui.custom.out", String.format("%s operaion failed", getName()) + 
						e.getMessage(), e); 
			}
		}else{
			// Returning normally from the runnable yields an OK status.
			runnable.run();
			st = Status.OK_STATUS;
		}
		return st;
	}
}
