/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.commands;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.ICommand;

/**
 * GEF command that runs a GMF command.
 */
public class ICommandProxy extends Command {

	private final ICommand iCommand;

	public ICommandProxy(ICommand command) {
		super(command.getLabel());
		this.iCommand = command;
	}

	public ICommand getICommand() {
		return iCommand;
	}

	public boolean canExecute() {
		return iCommand.canExecute();
	}

	public boolean canUndo() {
		return iCommand.canUndo();
	}

	public void execute() {
		try {
			iCommand.execute(new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	public void undo() {
		try {
			iCommand.undo(new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	public void redo() {
		try {
			iCommand.redo(new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}
}
