/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.common.core.command;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractCommand extends AbstractOperation implements ICommand {

	private CommandResult commandResult;

	public AbstractCommand(String label) {
		super(label);
	}

	public AbstractCommand(String label, List affectedFiles) {
		super(label);
	}

	public CommandResult getCommandResult() {
		return commandResult;
	}

	public final IStatus execute(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		return status(doExecuteWithResult(progressMonitor, info));
	}

	public final IStatus undo(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		return status(doUndoWithResult(progressMonitor, info));
	}

	public final IStatus redo(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		return status(doRedoWithResult(progressMonitor, info));
	}

	private IStatus status(CommandResult result) {
		commandResult = result;
		return result == null ? Status.OK_STATUS : result.getStatus();
	}

	protected abstract CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info)
			throws ExecutionException;

	protected abstract CommandResult doUndoWithResult(IProgressMonitor progressMonitor, IAdaptable info)
			throws ExecutionException;

	protected abstract CommandResult doRedoWithResult(IProgressMonitor progressMonitor, IAdaptable info)
			throws ExecutionException;
}
