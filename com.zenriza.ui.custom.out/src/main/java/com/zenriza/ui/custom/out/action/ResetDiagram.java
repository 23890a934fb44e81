/*
 * Clears the diagram link held by the notation view of the first selected graphical edit part.
 * getEditingDomain and doRun both read the first element of the structured selection and cast it
 * to IGraphicalEditPart, so the domain returned and the view changed come from the same edit part.
 */
package com.zenriza.ui.custom.out.action;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.emf.ui.action.AbstractModelActionDelegate;
import org.eclipse.gmf.runtime.notation.DiagramLinkStyle;
import org.eclipse.gmf.runtime.notation.Style;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * Action qui réinitialise le lien de diagramme de l'élément sélectionné
 *
 */
@SuppressWarnings("restriction")
public class ResetDiagram extends AbstractModelActionDelegate implements IObjectActionDelegate {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected TransactionalEditingDomain getEditingDomain() {
		IStructuredSelection structuredSelection = getStructuredSelection();
		Object selection = structuredSelection.getFirstElement();
		// The selection's first element is taken to be a graphical edit part; no other element of
		// the selection is looked at.
		IGraphicalEditPart editpart = (IGraphicalEditPart)selection;
		
		return editpart.getEditingDomain();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
		IStructuredSelection structuredSelection = getStructuredSelection();
		Object selection = structuredSelection.getFirstElement();
		IGraphicalEditPart editpart = (IGraphicalEditPart)selection;
		
		// Every DiagramLinkStyle among the view's styles has its link set to null, so a view
		// carrying several loses all of them, while any other style is left unchanged.
		for (Iterator<Style> it=editpart.getNotationView().getStyles().iterator();it.hasNext();) {
			Style style = it.next();
			if(style instanceof DiagramLinkStyle){
				((DiagramLinkStyle)style).setDiagramLink(null);
			}
		}		
	}
}
