/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Workbench part that shows a diagram.
 */
public interface IDiagramWorkbenchPart extends IWorkbenchPart {

	DiagramEditPart getDiagramEditPart();
}
