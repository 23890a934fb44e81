package com.drarara.xdi.designer.generation.cli;

import com.drarara.xdi.designer.core.services.IGenerationService;

import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.function.Consumer;

import org.apache.tools.ant.Project;
import org.osgi.service.component.annotations.Component;

/**
 * Logging configuration of the shell commands: the Ant output, verbose, goes to the command's
 * output, errors and generation messages to its error stream.
 */
@Component(service = IGenerationService.LoggingConfigurationFactory.class)
public class ShellLoggingConfigurationFactory implements IGenerationService.LoggingConfigurationFactory {

	@Override
	public IGenerationService.LoggingConfiguration createLoggingConfiguration(PrintStream out, PrintStream err) {
		return new IGenerationService.LoggingConfiguration() {

			@Override
			public Writer createGenerationMessageWriter() {
				// not closed with the run: err belongs to the shell
				return new OutputStreamWriter(err) {
					@Override
					public void close() {
						try {
							flush();
						} catch (java.io.IOException e) {
							// nothing more to do
						}
					}
				};
			}

			@Override
			public PrintStream getErrorPrintStream() {
				return err;
			}

			@Override
			public PrintStream getOutputPrintStream() {
				return out;
			}

			@Override
			public int getLogLevel() {
				return Project.MSG_VERBOSE;
			}

			@Override
			public Consumer<Exception> getExceptionHandler() {
				return e -> e.printStackTrace(err);
			}
		};
	}
}
