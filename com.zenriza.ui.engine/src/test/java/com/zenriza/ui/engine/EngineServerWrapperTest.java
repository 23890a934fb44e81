/*
 * Checks how EngineServerWrapper reshapes answers from an engine client built by TestEngine. The
 * first test covers how session errors are shown, and the second covers how the monitoring summary
 * is fetched through the generic get call.
 */
package com.zenriza.ui.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenriza.engine.core.common.FunctionType;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EngineServerWrapperTest {

	@BeforeAll
	static void plugin() throws Exception {
		// This installs an Activator with an in-memory preference store before any wrapper is
		// built.
		TestEngine.startPlugin();
	}

	/**
	 * This is the name/value map shape the engine uses both for error entries and for action
	 * variables.
	 */
	private static Map<String, Object> variable(String name, String value) {
		Map<String, Object> map = new HashMap<>();
		map.put("name", name);
		map.put("value", value);
		return map;
	}

	@Test
	void sessionErrorsShowTheStackTraceOfTheFailedStep() throws Exception {
		Map<String, Map<String, Object>> errors = new HashMap<>();
		errors.put("e1", variable("Main/Step1/CORE_RET_MESS", "boom"));
		errors.put("e2", variable("Main/CORE_RET_MESS", "Error in process"));
		// getActionId answers "a1" only when its second argument is "Main/Step1". The
		// process-level path "Main" gets null.
		EngineServerWrapper wrapper = new EngineServerWrapper(TestEngine.engine(Map.of(
				"getLstSessionErrors", args -> errors,
				"getActionId", args -> "Main/Step1".equals(args[1]) ? "a1" : null,
				"getActionLstVariables", args -> Map.of("Main/Step1/CORE_STACK_TRACE",
						variable("Main/Step1/CORE_STACK_TRACE", "java.lang.Exception: boom")))));

		Map<String, Map<String, Object>> shown = wrapper.getLstSessionErrors("s1");

		// Error e1 sits on a step that has an action id, so its value is replaced by that action's
		// CORE_STACK_TRACE variable. Error e2 has no action id and keeps its own message.
		assertEquals("java.lang.Exception: boom", shown.get("e1").get("value"));
		assertEquals("Error in process", shown.get("e2").get("value"));
	}

	@Test
	void monitoringSummaryIsTheAnswerToItsQuestionUnderTheExportedLabels() throws Exception {
		Map<String, String> summary = Map.of(EngineServerWrapper._JVM_UPTIME, "5 ms", EngineServerWrapper._SYSTEM_ACRHITECTURE, "amd64");
		EngineServerWrapper wrapper = new EngineServerWrapper(TestEngine.engine(Map.of("get", args -> {
			Map<String, Object> answer = new HashMap<>();
			// The question map is keyed by FunctionType names, and the engine answers only the
			// monitoring-summary key it finds there.
			if (((Map<?, ?>) args[0]).containsKey(FunctionType.getMonitoringSummary.name())) {
				answer.put(FunctionType.getMonitoringSummary.name(), summary);
			}
			return answer;
		})));

		// The map comes back equal to the engine's answer, keyed by the wrapper's own label
		// constants.
		assertEquals(summary, wrapper.getMonitoringSummary());
	}
}
