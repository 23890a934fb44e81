/*
 * Evaluates an XPath expression against a model by running the "workspace.liteTransfo" action
 * through the injected task synchronizer, then returns the string that the completion callback
 * delivers. Options are split in two. Ant options become Ant properties at once. Runtime options
 * become deferred functions that write into the shared Variables properties when the synchronizer
 * runs the environment initializer. Evaluation is refused with SynchronizerBusyException when the
 * synchronizer is already busy.
 */
package com.zenriza.ui.build.internal;

import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.core.services.IXPathEvaluationService;
import com.drarara.xdi.designer.core.utils.ParameterBuilder;
import com.drarara.xdi.designer.generation.xsl.global.Variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * xPath  evaluation service
 */
@SuppressWarnings("restriction")
@Component(service = IXPathEvaluationService.class)
public class XPathEvaluationService implements IXPathEvaluationService {

	@Reference
	private IGenerationService.ITaskSynchronizer taskSynchronizer;

	private interface InitializerFunction {
		void init();
	}

	// For options which are not Ant Options, we must initialize a property (runtime properties)
	@SuppressWarnings("unchecked")
	private InitializerFunction applyOption(Map<String, String> antOptions, Option opt, String value) {
		// Runtime options yield a function so the write into the shared Variables happens later,
		// when the initializer runs; Ant options are stored now and yield null, which the caller
		// filters out.
		if (opt.isRuntimeOption()) {
			return () -> Variables.getProperties().put(opt.getKey(), value);
		} else {
			antOptions.put(opt.getKey(), value);
			return null;
		}
	}

	@Override
	public String evaluate(URI mdURI, String expression, ParameterBuilder<Option, String> options)
			throws IGenerationService.SynchronizerBusyException {
		// Checked before building anything, so a second evaluation fails fast while one is
		// running.
		if (taskSynchronizer.isBusy()) {
			throw new IGenerationService.SynchronizerBusyException();
		}
		Map<String, String> antOptions = new HashMap<>();
		antOptions.put("xPathExpression", expression);
		List<InitializerFunction> functions = new ArrayList<>();
		if (options != null) {
			// Null keys and null values are skipped, so such an option adds neither an Ant
			// property nor an initializer.
			functions.addAll(options.geKeys().stream().filter(k -> k != null && options.get(k) != null)
					.map(k -> applyOption(antOptions, k, options.get(k))).filter(f -> f != null)
					.collect(Collectors.toList()));
		}
		IGenerationService.EnvironmentInitializer initializer = IGenerationService.EnvironmentInitializer.of(antOptions, 
				() -> functions
				.stream()
				.forEach(f -> f.init())
				);
		// Holds the result set from the callback lambda, which cannot assign a local variable.
		AtomicReference<String> ref = new AtomicReference<>();
		taskSynchronizer.executeTask("workspace.liteTransfo", mdURI, initializer,
				(status, res) -> ref.set((String) res));
		// If the callback has not run by the time executeTask returns, this returns null.
		return ref.get();
	}

}
