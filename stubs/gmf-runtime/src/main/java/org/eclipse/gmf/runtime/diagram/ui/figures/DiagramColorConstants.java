/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.figures;

import org.eclipse.draw2d.ColorConstants;

/**
 * The draw2d colour constants, as diagrams use them.
 */
public class DiagramColorConstants implements ColorConstants {

	protected DiagramColorConstants() {
	}
}
