/*
 * Engine answers are dispatched by method name alone, and the plug-in is installed without an OSGi
 * start, so tests run with no running framework.
 */
package com.zenriza.ui.engine;

import com.zenriza.engine.core.IEngineClient;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Test fixture: an engine client answering the named methods, and a started plug-in with an
 * in-memory preference store (what SessionsMonitorState reads).
 */
public class TestEngine {

	public static IEngineClient engine(Map<String, Function<Object[], Object>> answers) {
		return (IEngineClient) Proxy.newProxyInstance(IEngineClient.class.getClassLoader(),
				new Class<?>[] { IEngineClient.class }, (proxy, method, args) -> {
					// Lookup uses only the method name, so overloads share one answer. For methods
					// without parameters the args array is null.
					Function<Object[], Object> answer = answers.get(method.getName());
					if (answer == null) {
						// A method the test did not answer fails with its name, instead of
						// returning a default.
						throw new UnsupportedOperationException(method.getName());
					}
					return answer.apply(args);
				});
	}

	public static void startPlugin() throws Exception {
		IPreferenceStore store = new PreferenceStore();
		Activator activator = new Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		// start(BundleContext) is never called here, so the static field is set by reflection.
		// From then on, getDefault returns this subclass and its in-memory store.
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, activator);
	}
}
