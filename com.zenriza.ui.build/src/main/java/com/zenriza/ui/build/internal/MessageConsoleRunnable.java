/*
 * Shows generation errors in a named console. logInConsole finds the console, clears it, and
 * prints the exception message and stack trace through a message stream. Before that, it starts a
 * helper thread that waits one second and then, on the UI thread, opens a second stream, sets it
 * to bold italic red, and closes it.
 */
package com.zenriza.ui.build.internal;

import com.zenriza.ui.build.Messages;
import com.zenriza.ui.custom.out.Activator;

import java.io.IOException;
import java.io.PrintStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class MessageConsoleRunnable implements Runnable{

	private final static Logger LOGGER = LogManager.getLogger(MessageConsoleRunnable.class);

	private final MessageConsole exceptionConsole;

	public MessageConsoleRunnable(MessageConsole exceptionConsole) {
		this.exceptionConsole = exceptionConsole;
	}

	@Override
	public void run() {
		try {
			// The delay runs on the helper thread, so logInConsole does not wait for it; an
			// interrupt ends the sleep early and the styling still runs.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			LOGGER.debug("Interrupted", e);
			Thread.currentThread().interrupt();
		}
		// asyncExec queues the block on the display's UI thread and returns at once.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// try-with-resources closes this styled stream as soon as it is set up; the error
				// text is printed through a different stream.
				try (MessageConsoleStream mcs = exceptionConsole.newMessageStream()) {
					mcs.setFontStyle(SWT.BOLD | SWT.ITALIC);
					mcs.setColor(Activator.getDefault().getColor(255, 0, 0));
				} catch (IOException ex) {
					LOGGER.warn("Exception while closing stream", ex);
				}
			}

		});

	}

	/**
	 * Printing happens on the caller's thread while the styling thread runs alongside it.
	 */
	public static void logInConsole(Exception e) {
		final MessageConsole exceptionConsole = BuildUtil.findConsole(Messages.ExecuteAnt_108);
		// styles a console stream in the UI thread after a short delay
		Thread thread = new Thread(new MessageConsoleRunnable(exceptionConsole), Messages.ExecuteAnt_109);
		thread.start();

		/* clear the console */
		exceptionConsole.clearConsole();
		try (
				MessageConsoleStream mcs = exceptionConsole.newMessageStream();) {
			// The message is appended directly after the prefix; a null message prints as "null".
			mcs.println(Messages.ExecuteAnt_110 + e.getMessage());
			// The stack trace goes through the same stream of the console.
			e.printStackTrace(new PrintStream(mcs));
		} catch (IOException ex) {
			LOGGER.warn("Exception while closing stream", ex);
		}

	}

}
