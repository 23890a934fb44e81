/*
 * Checks that SessionSourceProvider starts with both variables "disabled" and notifies listeners
 * only when a value actually changes, not on every setter call.
 */
package com.zenriza.ui.engine.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenriza.ui.engine.handlers.GenerateErrorLogEngine.SessionSourceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.ISourceProviderListener;
import org.junit.jupiter.api.Test;

class SessionSourceProviderTest {

	@Test
	void errorLogVariablesChangeOnlyOnRealTransitions() {
		SessionSourceProvider provider = new SessionSourceProvider();
		List<String> fired = new ArrayList<>();
		// Only single-variable notifications are recorded, as "name=value". The map form of
		// sourceChanged is ignored.
		provider.addSourceProviderListener(new ISourceProviderListener() {
			public void sourceChanged(int sourcePriority, String sourceName, Object sourceValue) {
				fired.add(sourceName + "=" + sourceValue);
			}
			@SuppressWarnings("rawtypes")
			public void sourceChanged(int sourcePriority, Map sourceValuesByName) {
			}
		});
		assertEquals(Map.of(SessionSourceProvider.SESSION_ERROR_STATE, "disabled",
				SessionSourceProvider.SESSION_MATCH_EDITOR_STATE, "disabled"), provider.getCurrentState());

		// The second enable repeats the current value. Setting match-editor to false repeats its
		// initial "disabled". Each repeat must fire nothing, which leaves exactly two events.
		provider.setSessionErrorLogEnabled(true);
		provider.setSessionErrorLogEnabled(true);
		provider.setSessionMacthEditor(false);
		provider.setSessionMacthEditor(true);

		assertEquals(List.of(SessionSourceProvider.SESSION_ERROR_STATE + "=enabled",
				SessionSourceProvider.SESSION_MATCH_EDITOR_STATE + "=enabled"), fired);
		// The current state reflects the last value that was set.
		assertEquals("enabled", provider.getCurrentState().get(SessionSourceProvider.SESSION_ERROR_STATE));
	}
}
