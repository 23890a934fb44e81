/*
 * Base for GMF commands that make a model change between a dragged object and a target object,
 * with the change itself defined by subclasses in update(). Executing the command puts a
 * RecordingCommand on the editing domain's own command stack. That runs update() inside a write
 * transaction and records the change there, and this command then reports OK.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

/**
 * Abstract update command
 */
public abstract class AbstractUpdateCommand extends AbstractCommand {
	
	/**
	 * Domain whose command stack receives the recording command; it is set once in the constructor
	 * and never replaced.
	 */
	private TransactionalEditingDomain editingDomain;
	
	private EObject dragObject;
	private EObject targetObject;
	
	
	/**
	 * Constructor.
	 * @param label
	 *          the command label
	 * @param domain
	 *          the editing domain through which model changes are made
	 */
	public AbstractUpdateCommand(String label,
			TransactionalEditingDomain domain, EObject dragObject, EObject targetObject) {
		super(label);
		editingDomain = domain;
		
		// Both objects go through the public setters, which store the references as given with no
		// null check, so subclasses or callers may replace them before execution.
		setDragObject(dragObject);
		setTargetObject(targetObject);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gmf.runtime.common.core.command.AbstractCommand#
	 * doExecuteWithResult(org.eclipse.core.runtime.IProgressMonitor,
	 * org.eclipse.core.runtime.IAdaptable)
	 */
	protected CommandResult doExecuteWithResult(
			IProgressMonitor progressMonitor, IAdaptable info)
			throws ExecutionException {
		// A transactional editing domain accepts model changes only inside a write transaction,
		// which the RecordingCommand opens around update().
		editingDomain.getCommandStack().execute(new RecordingCommand(editingDomain) {
			protected void doExecute() {
				update();
			}
		});
		return CommandResult.newOKCommandResult();
	}
	
	/**
	 * Called by doExecuteWithResult inside the recording command's write transaction, where
	 * subclasses apply their change using the drag and target objects.
	 */
	public abstract void update();

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gmf.runtime.common.core.command.AbstractCommand#
	 * doRedoWithResult(org.eclipse.core.runtime.IProgressMonitor,
	 * org.eclipse.core.runtime.IAdaptable)
	 */
	protected CommandResult doRedoWithResult(IProgressMonitor progressMonitor,
			IAdaptable info) throws ExecutionException {
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gmf.runtime.common.core.command.AbstractCommand#
	 * doUndoWithResult(org.eclipse.core.runtime.IProgressMonitor,
	 * org.eclipse.core.runtime.IAdaptable)
	 */
	protected CommandResult doUndoWithResult(IProgressMonitor progressMonitor,
			IAdaptable info) throws ExecutionException {
		return null;
	}

	public void setDragObject(EObject dragObject) {
		this.dragObject = dragObject;
	}

	public EObject getDragObject() {
		return dragObject;
	}

	public void setTargetObject(EObject targetObject) {
		this.targetObject = targetObject;
	}

	public EObject getTargetObject() {
		return targetObject;
	}




}
