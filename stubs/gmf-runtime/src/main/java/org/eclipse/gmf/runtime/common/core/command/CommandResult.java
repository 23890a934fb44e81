/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class CommandResult {

	private final IStatus status;

	private final Object returnValue;

	public CommandResult(IStatus status, Object returnValue) {
		this.status = status;
		this.returnValue = returnValue;
	}

	public IStatus getStatus() {
		return status;
	}

	public Object getReturnValue() {
		return returnValue;
	}

	public static CommandResult newOKCommandResult() {
		return new CommandResult(Status.OK_STATUS, null);
	}

	public static CommandResult newOKCommandResult(Object returnValue) {
		return new CommandResult(Status.OK_STATUS, returnValue);
	}
}
