/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Edit part whose model is a notation view.
 */
public interface IGraphicalEditPart extends org.eclipse.gef.GraphicalEditPart, IAdaptable {

	EObject resolveSemanticElement();

	View getNotationView();

	View getPrimaryView();

	TransactionalEditingDomain getEditingDomain();

	boolean isEditModeEnabled();
}
