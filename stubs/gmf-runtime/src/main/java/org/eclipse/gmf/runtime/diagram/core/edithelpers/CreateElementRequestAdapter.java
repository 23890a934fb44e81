/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.core.edithelpers;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

/**
 * Adapts to its creation request, and to the created element once there is one.
 */
public class CreateElementRequestAdapter implements IAdaptable {

	private final CreateElementRequest request;

	public CreateElementRequestAdapter(CreateElementRequest request) {
		this.request = request;
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(request)) {
			return adapter.cast(request);
		}
		if (adapter.isInstance(request.getNewElement())) {
			return adapter.cast(request.getNewElement());
		}
		return null;
	}
}
