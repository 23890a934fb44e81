/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.gef.ui.internal.editpolicies;

import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

/**
 * Graphical edit policy that its host can ask to refresh its decorations.
 */
public class GraphicalEditPolicyEx extends GraphicalEditPolicy {

	public void refresh() {
	}
}
