/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.requests;

import java.util.Collections;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.core.edithelpers.CreateElementRequestAdapter;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;

/**
 * Request to create a semantic element and its view.
 */
public class CreateViewAndElementRequest extends CreateRequest {

	private final ViewAndElementDescriptor descriptor;

	public CreateViewAndElementRequest(ViewAndElementDescriptor descriptor) {
		setType(RequestConstants.REQ_CREATE);
		this.descriptor = descriptor;
	}

	/**
	 * The descriptor, which adapts to the new element once the creation has run.
	 */
	public Object getNewObject() {
		return Collections.singletonList(descriptor);
	}

	public static class ViewAndElementDescriptor implements IAdaptable {

		private final CreateElementRequestAdapter elementAdapter;

		private final Class viewKind;

		private final String semanticHint;

		private final PreferencesHint preferencesHint;

		public ViewAndElementDescriptor(CreateElementRequestAdapter elementAdapter, Class viewKind,
				String semanticHint, PreferencesHint preferencesHint) {
			this.elementAdapter = elementAdapter;
			this.viewKind = viewKind;
			this.semanticHint = semanticHint;
			this.preferencesHint = preferencesHint;
		}

		public Class getViewKind() {
			return viewKind;
		}

		public String getSemanticHint() {
			return semanticHint;
		}

		public PreferencesHint getPreferencesHint() {
			return preferencesHint;
		}

		public <T> T getAdapter(Class<T> adapter) {
			return elementAdapter.getAdapter(adapter);
		}
	}
}
