/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.core.listener;

import org.eclipse.emf.transaction.ResourceSetListenerImpl;

/**
 * Post-commit listener that passes an editing domain's model changes on to the diagram parts.
 */
public class DiagramEventBroker extends ResourceSetListenerImpl {

	protected DiagramEventBroker() {
	}
}
