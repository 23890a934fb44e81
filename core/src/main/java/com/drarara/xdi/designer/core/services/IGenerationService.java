package com.drarara.xdi.designer.core.services;

import java.io.PrintStream;
import java.io.Writer;
import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.URI;

/**
 * Generation of deliveries, packages and documentation from the models. Each call runs an Ant
 * target of the generation build file through the {@link ITaskSynchronizer}.
 */
public interface IGenerationService {

	/**
	 * Builds the delivery of a process; the handler receives the path of the delivery file.
	 */
	void buildDelivery(URI processURI, ITaskDoneHandler<String> deliveryGenerationHandler);

	/**
	 * Builds the package of a process, with its documentation when includeDoc is true.
	 */
	void buildPackage(URI processURI, boolean includeDoc);

	/**
	 * Writes the delivery of a process in a text form.
	 */
	void convertDeliveryToText(URI processURI);

	/**
	 * Builds the HTML documentation of a process; the handler receives the documentation folder.
	 */
	void buildDocumentation(URI processURI, ITaskDoneHandler<String> handler);

	/**
	 * Called once a generation task is done, with the status of its job and its result.
	 */
	@FunctionalInterface
	interface ITaskDoneHandler<T> {
		void handleTaskDone(IStatus status, T result);
	}

	/**
	 * Runs the generation tasks one at a time.
	 */
	interface ITaskSynchronizer {

		/**
		 * @return true while a task is running
		 */
		boolean isBusy();

		/**
		 * Runs the Ant target actionType on the model; the handler (may be null) is called when it
		 * is done.
		 */
		<T> void executeTask(String actionType, URI modelURI, EnvironmentInitializer initializer,
				ITaskDoneHandler<T> handler);
	}

	/**
	 * The Ant options of a task and the setup run just before its target.
	 */
	interface EnvironmentInitializer {

		/**
		 * @return the options given to Ant as user properties, never null
		 */
		Map<String, String> getAntOptions();

		/**
		 * Runs the setup, if any.
		 */
		void initialize();

		/**
		 * @param antOptions the Ant options, may be null
		 * @param init the setup run before the target, may be null
		 */
		static EnvironmentInitializer of(Map<String, String> antOptions, Runnable init) {
			final Map<String, String> options = antOptions == null ? Collections.emptyMap() : antOptions;
			return new EnvironmentInitializer() {
				@Override
				public Map<String, String> getAntOptions() {
					return options;
				}

				@Override
				public void initialize() {
					if (init != null) {
						init.run();
					}
				}
			};
		}
	}

	/**
	 * Where the output of a generation goes.
	 */
	interface LoggingConfiguration {

		/**
		 * @return the writer receiving the messages of the generation (warnings and errors)
		 */
		Writer createGenerationMessageWriter();

		PrintStream getErrorPrintStream();

		PrintStream getOutputPrintStream();

		/**
		 * @return the Ant message level (0 error ... 4 debug)
		 */
		int getLogLevel();

		/**
		 * @return what to do with the exception of a failed generation
		 */
		Consumer<Exception> getExceptionHandler();
	}

	/**
	 * Creates the logging configuration of a generation run from a shell command.
	 */
	interface LoggingConfigurationFactory {
		LoggingConfiguration createLoggingConfiguration(PrintStream out, PrintStream err);
	}

	/**
	 * Handles the exception of a generation run that has no logging configuration.
	 */
	interface GenerationExceptionHandler {
		void handleJobExecutionError(Exception e);
	}

	/**
	 * Thrown when a task is asked for while another one runs.
	 */
	class SynchronizerBusyException extends Exception {

		private static final long serialVersionUID = 1L;

		public SynchronizerBusyException() {
			super("A generation task is already running");
		}
	}
}
