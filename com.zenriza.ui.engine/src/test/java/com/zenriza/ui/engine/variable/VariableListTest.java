/*
 * Checks VariableList.synchronise. The list is rebuilt from engine variable maps only when their
 * content differs, variables whose value equals the filter are left out, and maps that already
 * hold IVariable objects are used as they are. A listener registered in the constructor records
 * each notification as a string.
 */
package com.zenriza.ui.engine.variable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenriza.engine.core.common.objects2.IVariable;
import com.zenriza.ui.engine.ClientVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class VariableListTest {

	private final VariableList list = new VariableList();
	private final List<String> events = new ArrayList<>();

	/**
	 * The listener is registered per instance, and JUnit creates one instance per test, so events
	 * start empty in each test.
	 */
	VariableListTest() {
		list.addChangeListener(new IVariableListViewer() {
			public void addVariable(IVariable variable) {
				events.add("add " + variable.getName() + "=" + variable.getValue());
			}
			public void removeVariable(IVariable variable) {
				events.add("remove " + variable.getName());
			}
			public void updateVariable(IVariable variable) {
				events.add("update " + variable.getName());
			}
			public void removeAllVariable() {
				events.add("clear");
			}
		});
	}

	/**
	 * This is the map shape the engine sends for one variable: name, value, type and
	 * realTimeReport.
	 */
	private static Map<String, Object> engineVariable(String name, String value) {
		Map<String, Object> map = new HashMap<>();
		map.put("name", name);
		map.put("value", value);
		map.put("type", "Integer");
		map.put("realTimeReport", Boolean.FALSE);
		return map;
	}

	/**
	 * Arguments come in name/value pairs, so ("P/S/CORE_NB","1","P/S/CORE_RC","0") gives two
	 * entries. The TreeMap sorts them by name, which fixes the order of the add events.
	 */
	private static Map<String, Object> engineVariables(String... nameValues) {
		Map<String, Object> map = new TreeMap<>();
		for (int i = 0; i < nameValues.length; i += 2) {
			map.put(nameValues[i], engineVariable(nameValues[i], nameValues[i + 1]));
		}
		return map;
	}

	@Test
	void theListIsRebuiltOnlyWhenAVariableChanges() {
		list.synchronise(engineVariables("P/S/CORE_NB", "1", "P/S/CORE_RC", "0"), null);
		// The first synchronisation clears the list and then adds each variable in name order.
		assertEquals(List.of("clear", "add P/S/CORE_NB=1", "add P/S/CORE_RC=0"), events);

		events.clear();
		// Content identical to the last synchronisation fires no events at all.
		list.synchronise(engineVariables("P/S/CORE_NB", "1", "P/S/CORE_RC", "0"), null);
		assertEquals(List.of(), events);

		// A single changed value rebuilds the whole list: one clear and an add for every variable,
		// rather than an update for the changed one.
		list.synchronise(engineVariables("P/S/CORE_NB", "2", "P/S/CORE_RC", "0"), null);
		assertEquals(List.of("clear", "add P/S/CORE_NB=2", "add P/S/CORE_RC=0"), events);

		events.clear();
		// A null map clears the list and leaves it empty.
		list.synchronise(null, null);
		assertEquals(List.of("clear"), events);
		assertEquals(0, list.size());
	}

	@Test
	void variablesHoldingTheFilterValueAreLeftOut() {
		// P/CORE_ERR is dropped because its value equals the filter. P/S/CORE_ERR is kept because
		// its value differs.
		list.synchronise(engineVariables("P/CORE_ERR", "Error in process", "P/S/CORE_ERR", "boom"), "Error in process");
		assertEquals(1, list.size());
		assertEquals("P/S/CORE_ERR", list.getVariables().get(0).getName());
	}

	@Test
	void statisticsAreSynchronisedFromVariablesAlreadyBuilt() {
		IVariable sum = new ClientVariable(engineVariable("SUM(CORE_NB)", "42"));
		TreeMap<String, IVariable> statistics = new TreeMap<>();
		statistics.put(sum.getName(), sum);

		list.synchronise(statistics, null);

		// An IVariable value is kept as the same object instead of being rebuilt from a map.
		assertSame(sum, list.getVariables().get(0));
	}
}
