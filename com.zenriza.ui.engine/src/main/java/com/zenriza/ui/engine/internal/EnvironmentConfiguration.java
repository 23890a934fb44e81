/*
 * Publishes one EngineConfiguration as an OSGi IEnvironmentConfiguration service, held in a field
 * that is null until setEngineConfiguration is called. EngineInfoWrapper adapts either of two
 * engine objects, a model Engine or a RuntimeEngine, to EngineConfiguration. Each getter except
 * getEngine tests for Engine and otherwise casts to RuntimeEngine, so wrapping any other type
 * makes those getters throw ClassCastException.
 */
package com.zenriza.ui.engine.internal;

import com.drarara.xdi.designer.core.services.IEnvironmentConfiguration;
import com.drarara.xdi.designer.core.services.registry.RuntimeEngine;
import com.torrimex.egc.Engine;

import org.eclipse.emf.ecore.EObject;
import org.osgi.service.component.annotations.Component;

@Component(service = IEnvironmentConfiguration.class)
public class EnvironmentConfiguration implements IEnvironmentConfiguration {

	public static class EngineInfoWrapper implements EngineConfiguration {

		private Object engine;

		public EngineInfoWrapper(Object wrappedEngine) {
			this.engine = wrappedEngine;
		}

		public Object getEngine() {
			return engine;
		}

		/**
		 * For an Engine the id is its URI fragment inside its EMF resource, or null when it
		 * belongs to no resource; for a RuntimeEngine it is the string form of its key.
		 */
		public String getId() {
			if (engine instanceof Engine) {
				if (((Engine) engine).eResource() != null) {
					return ((Engine) engine).eResource().getURIFragment((EObject) engine);
				}
				return null;
			}
			return ((RuntimeEngine) engine).getKey().toString();
		}

		@Override
		public String getPort() {
			if (engine instanceof Engine) {
				return ((Engine) engine).getPort();
			}
			return ((RuntimeEngine) engine).getPort();
		}

		@Override
		public String getHost() {
			if (engine instanceof Engine) {
				// The model's server value is what callers receive as the host, just as getLogin
				// returns the user value.
				return ((Engine) engine).getServer();
			}
			return ((RuntimeEngine) engine).getHost();
		}

		public String getName() {
			if (engine instanceof Engine) {
				return ((Engine) engine).getName();
			}
			return ((RuntimeEngine) engine).getName();
		}

		@Override
		public String getLogin() {
			if (engine instanceof Engine) {
				return ((Engine) engine).getUser();
			}
			return ((RuntimeEngine) engine).getUser();
		}

		@Override
		public String getPassword() {
			if (engine instanceof Engine) {
				return ((Engine) engine).getPassword();
			}
			return ((RuntimeEngine) engine).getPassword();
		}
	}

	private EngineConfiguration engineConfiguration;

	@Override
	public EngineConfiguration getEngineConfiguration() {
		return engineConfiguration;
	}

	@Override
	public void setEngineConfiguration(EngineConfiguration conf) {
		this.engineConfiguration = conf;
	}

}
