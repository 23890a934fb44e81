/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Edit part of a whole diagram.
 */
public abstract class DiagramEditPart extends GraphicalEditPart {

	public DiagramEditPart(View diagramView) {
		super(diagramView);
	}

	/**
	 * The first graphical edit part, depth first from epBegin, whose semantic element is theElement.
	 */
	public IGraphicalEditPart findEditPart(EditPart epBegin, EObject theElement) {
		if (theElement == null) {
			return null;
		}
		EditPart start = epBegin == null ? this : epBegin;
		if (start instanceof IGraphicalEditPart && theElement.equals(((IGraphicalEditPart) start).resolveSemanticElement())) {
			return (IGraphicalEditPart) start;
		}
		for (Object child : start.getChildren()) {
			IGraphicalEditPart found = findEditPart((EditPart) child, theElement);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
