/*
 * Checked exception with the four standard constructors, each passing its message and/or cause
 * straight to Exception.
 */
package com.zenriza.ui.engine.exception;

public class RunProcessException extends Exception
{
	public RunProcessException()
{
super();
}

	public RunProcessException(String message)
{
super(message);
}

	public RunProcessException(Throwable cause)
{
super(cause);
}

	public RunProcessException(String message, Throwable cause)
{
super(message, cause);
}

}
