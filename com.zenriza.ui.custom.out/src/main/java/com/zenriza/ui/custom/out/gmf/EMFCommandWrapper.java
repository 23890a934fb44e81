/*
 * Adapts a plain EMF command into a GMF transactional command. Executing it runs the wrapped
 * command on the editing domain's command stack and returns the wrapped command's result inside an
 * OK result. The execute, undo and redo checks need the wrapped command to allow them before they
 * defer to the superclass.
 */
package com.zenriza.ui.custom.out.gmf;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;

public class EMFCommandWrapper extends AbstractTransactionalCommand {
	 
	 Command wrappedCommand;

	public static EMFCommandWrapper of(TransactionalEditingDomain domain, Command wrappedCommand) {
		return new EMFCommandWrapper(domain,wrappedCommand);
	}
	public EMFCommandWrapper(TransactionalEditingDomain domain, Command wrappedCommand) {
		// The wrapper takes its label from the wrapped command and declares no affected files.
		super(domain, wrappedCommand.getLabel(), Collections.emptyList());
		this.wrappedCommand = wrappedCommand;
	}
 

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		getEditingDomain().getCommandStack().execute(wrappedCommand);
		wrappedCommand.getResult();
		return CommandResult.newOKCommandResult(wrappedCommand.getResult());
	}

	@Override
	public boolean canExecute(){
		if(wrappedCommand == null||!wrappedCommand.canExecute()) return false;
		return super.canExecute();
	}
	@Override
	public boolean canRedo(){
		if(wrappedCommand == null||!wrappedCommand.canExecute()) return false;
		return super.canRedo();
	}
	@Override
	public boolean canUndo(){
		if(wrappedCommand == null||!wrappedCommand.canUndo()) return false;
		return super.canUndo();
	}

	@Override
	public void dispose(){
		// After this the reference is null, so each can-check returns false.
		wrappedCommand.dispose();
		wrappedCommand = null;
		super.dispose();
	}
	

}
