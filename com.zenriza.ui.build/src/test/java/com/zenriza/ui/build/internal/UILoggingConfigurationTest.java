package com.zenriza.ui.build.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.internal.preferences.PreferencesService;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.MessageConsole;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * The output level of the generation consoles: the Delivery preference page's, which the instance
 * scope holds only when it differs from the page's default, Information (2).
 */
class UILoggingConfigurationTest {

	@Test
	void outputLevelIsThePreferenceOrThePageDefault() {
		// The preference service and the consoles are the running platform's: an empty instance
		// node and a console without output stand in for them.
		PreferencesService service = mock(PreferencesService.class, RETURNS_DEEP_STUBS);
		IEclipsePreferences instance = new EclipsePreferences();
		when(service.getRootNode().node("instance").node("com.zenriza.ui.build")).thenReturn(instance);
		try (MockedStatic<PreferencesService> preferences = mockStatic(PreferencesService.class);
				MockedStatic<BuildUtil> consoles = mockStatic(BuildUtil.class)) {
			preferences.when(PreferencesService::getDefault).thenReturn(service);
			MessageConsole console = mock(MessageConsole.class);
			when(console.newOutputStream()).thenReturn(mock(IOConsoleOutputStream.class));
			consoles.when(() -> BuildUtil.findConsole("package.multiProc")).thenReturn(console);
			assertEquals(2, new UILoggingConfiguration("package.multiProc").getLogLevel());
			instance.putInt("outputLevel", 1);
			assertEquals(1, new UILoggingConfiguration("package.multiProc").getLogLevel());
		}
	}
}
