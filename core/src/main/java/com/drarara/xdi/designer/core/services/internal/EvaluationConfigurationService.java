/*
 * Holds the current evaluation configuration name in memory, loaded from the instance preferences
 * at activation and saved there on each change. Listeners are told only when asked and when the
 * name really changed.
 */
package com.drarara.xdi.designer.core.services.internal;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

import com.drarara.xdi.designer.core.services.IEvaluationConfigurationService;

/**
 * Keeps the current evaluation configuration name in the instance preferences.
 */
@Component(service = IEvaluationConfigurationService.class)
public class EvaluationConfigurationService implements IEvaluationConfigurationService {

	static final String QUALIFIER = "com.drarara.xdi.designer.core";

	static final String KEY = "evaluationConfiguration";

	private final List<IConfigurationChangeListener> listeners = new CopyOnWriteArrayList<>();

	private volatile String current;

	@Activate
	void activate() {
		// Read once; when the key is missing the name is null.
		current = InstanceScope.INSTANCE.getNode(QUALIFIER).get(KEY, null);
	}

	@Override
	public String getCurrentConfigurationName() {
		return current;
	}

	@Override
	public void setCurrentConfigurationName(String name, boolean notify) {
		String old;
		// Swapping under the lock lets concurrent setters each get the true previous value for
		// their notification.
		synchronized (this) {
			old = current;
			current = name;
		}
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(QUALIFIER);
		if (name == null) {
			node.remove(KEY);
		} else {
			node.put(KEY, name);
		}
		try {
			// A failed flush is logged only; the in-memory name and the listeners are updated
			// anyway.
			node.flush();
		} catch (Exception e) {
			Platform.getLog(EvaluationConfigurationService.class).error("Failed to save the configuration name", e);
		}
		// Setting the same name twice notifies only once, for example null then "dev" then "dev".
		if (notify && !Objects.equals(old, name)) {
			listeners.forEach(l -> l.configurationChanged(old, name));
		}
	}

	@Override
	public void addListener(IConfigurationChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(IConfigurationChangeListener listener) {
		listeners.remove(listener);
	}
}
