/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.emf.ui.action;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action delegate that runs doRun in a write transaction of its editing domain, as one undoable
 * operation.
 */
public abstract class AbstractModelActionDelegate implements IObjectActionDelegate {

	private ISelection selection = StructuredSelection.EMPTY;

	private IWorkbenchPart workbenchPart;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.workbenchPart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection newSelection) {
		this.selection = newSelection;
	}

	protected IWorkbenchPart getWorkbenchPart() {
		return workbenchPart;
	}

	protected IStructuredSelection getStructuredSelection() {
		return selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
	}

	public void run(IAction action) {
		AbstractEMFOperation operation = new AbstractEMFOperation(getEditingDomain(), action.getText()) {
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) {
				doRun(monitor);
				return Status.OK_STATUS;
			}
		};
		try {
			OperationHistoryFactory.getOperationHistory().execute(operation, new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	protected abstract TransactionalEditingDomain getEditingDomain();

	protected abstract void doRun(IProgressMonitor progressMonitor);
}
