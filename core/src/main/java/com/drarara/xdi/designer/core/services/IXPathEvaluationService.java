package com.drarara.xdi.designer.core.services;

import com.drarara.xdi.designer.core.utils.ParameterBuilder;

import org.eclipse.emf.common.util.URI;

/**
 * Evaluates an XPath expression on a model through the generation (Ant target
 * workspace.liteTransfo); the result is shown in the generation console.
 */
public interface IXPathEvaluationService {

	/**
	 * Options of an evaluation. An Ant option is handed to the target as a property; a runtime
	 * option is put in the global variables of the generation when the run starts.
	 */
	enum Option {

		/** The expression as the user wrote it, before it was made an XPath script. */
		EXPRESSION_SOURCE("xPathExpressionSource", true);

		private final String key;
		private final boolean runtimeOption;

		Option(String key, boolean runtimeOption) {
			this.key = key;
			this.runtimeOption = runtimeOption;
		}

		public String getKey() {
			return key;
		}

		public boolean isRuntimeOption() {
			return runtimeOption;
		}
	}

	/**
	 * @param mdURI      the model
	 * @param expression the XPath expression
	 * @param options    the options, may be null
	 * @return the result, when the evaluation was done before the call returned
	 * @throws IGenerationService.SynchronizerBusyException when another generation task runs
	 */
	String evaluate(URI mdURI, String expression, ParameterBuilder<Option, String> options)
			throws IGenerationService.SynchronizerBusyException;
}
