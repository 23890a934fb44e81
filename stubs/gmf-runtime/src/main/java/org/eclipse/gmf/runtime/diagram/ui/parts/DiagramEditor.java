/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;

/**
 * Editor part of a diagram.
 */
public abstract class DiagramEditor extends GraphicalEditor implements IDiagramWorkbenchPart {

	public DiagramEditPart getDiagramEditPart() {
		Object contents = getGraphicalViewer() == null ? null : getGraphicalViewer().getContents();
		return contents instanceof DiagramEditPart ? (DiagramEditPart) contents : null;
	}

	public boolean isWritable() {
		DiagramEditPart diagramEditPart = getDiagramEditPart();
		return diagramEditPart != null && diagramEditPart.isEditModeEnabled();
	}
}
