package com.drarara.xdi.designer.generation.cli;

import com.drarara.xdi.designer.core.services.IGenerationService;

import java.io.PrintStream;

/**
 * Logging configuration of a generation run from a shell command.
 */
public final class LoggingConfigurationHelper {

	private LoggingConfigurationHelper() {
	}

	/**
	 * @param factory the factory service
	 */
	public static IGenerationService.LoggingConfiguration createLoggingConfiguration(
			IGenerationService.LoggingConfigurationFactory factory, PrintStream out, PrintStream err) {
		return factory.createLoggingConfiguration(out, err);
	}
}
