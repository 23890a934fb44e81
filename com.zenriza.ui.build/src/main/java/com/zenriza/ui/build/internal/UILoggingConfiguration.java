/*
 * Gives the generation service console-backed logging. The constructor finds the console for the
 * action type and wraps one console stream in two print streams, so normal and error output appear
 * interleaved in the same console. The log level comes from the plugin's instance preferences,
 * generation messages go to a separate console, and exceptions are handed to
 * MessageConsoleRunnable.logInConsole.
 */
package com.zenriza.ui.build.internal;

import com.zenriza.ui.build.Messages;
import com.drarara.xdi.designer.core.services.IGenerationService;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.function.Consumer;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.console.MessageConsole;

/**
 * Logging configuration implementation for an UI
 */
public class UILoggingConfiguration implements IGenerationService.LoggingConfiguration {

	/**
	 * Read from the "outputLevel" preference; it defaults to 2 when unset.
	 */
	private int antLogLevel;

	/**
	 * One print stream for the output (std.out) since we merge them
	 */
	PrintStream outputPrintStream;
	/**
	 * One print stream for the error
	 */
	PrintStream errorPrintStream;


	/**
	 * @see com.drarara.xdi.designer.core.services.IGenerationService.LoggingConfiguration
	 */
	UILoggingConfiguration(String actionType) {
		MessageConsole generationConsole = BuildUtil.findConsole(actionType);
		OutputStream outputStream = generationConsole.newOutputStream();
		outputPrintStream = new PrintStream(outputStream);
		// Shares the output stream, so errors are not kept apart from normal output.
		errorPrintStream = new PrintStream(outputStream);
		// Read once here; changing the preference later only affects configurations created
		// afterwards.
		this.antLogLevel = InstanceScope.INSTANCE.getNode("com.zenriza.ui.build").getInt("outputLevel", 2);
		if ("workspace.liteTransfo".equals(actionType)) {
			// Only the lite-transformation action brings its console to the front.
			generationConsole.activate();
		}
	}

	@Override
	public Writer createGenerationMessageWriter() {
		MessageConsole messageConsole = BuildUtil.findConsole(Messages.ExecuteAnt_55);
		// Each call opens a new stream on the message console, and the returned writer belongs to
		// the caller.
		return new OutputStreamWriter(messageConsole.newOutputStream());
	}

	@Override
	public PrintStream getErrorPrintStream() {
		return errorPrintStream;
	}

	@Override
	public PrintStream getOutputPrintStream() {
		return outputPrintStream;
	}

	@Override
	public int getLogLevel() {
		return antLogLevel;
	}

	@Override
	public Consumer<Exception> getExceptionHandler() {
		return MessageConsoleRunnable::logInConsole;
	}

}
