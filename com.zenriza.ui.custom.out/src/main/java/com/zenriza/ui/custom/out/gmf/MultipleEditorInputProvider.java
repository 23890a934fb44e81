package com.zenriza.ui.custom.out.gmf;

import java.util.List;
import java.util.Queue;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.ui.IEditorInput;

/**
 * Supplies the editor inputs, diagram editors, edit parts and navigation state of a multi-diagram
 * editor.
 */
public interface MultipleEditorInputProvider {
	public List<IEditorInput> getProcEditorInputs();
	IDiagramWorkbenchPart getMainDiagramEditor();
	
	/**
	 * 
	 * @return  the internal id of datamodule as a ref for the interface to define CONTEXT relative to the user
	 */
	public Queue<String> getContextRefId();
	
	/**
	 * 
	 * @return a list of concrete (with resource uri) objects  
	 */
	public List<EObject> getCurrentNavigationPathModelObject();
	
	/**
	 * The main and active edit parts are separate methods, so they can differ.
	 */
	DiagramEditPart getMainDiagramEditPart();
	DiagramEditPart getActiveDiagramEditPart();
	
}
