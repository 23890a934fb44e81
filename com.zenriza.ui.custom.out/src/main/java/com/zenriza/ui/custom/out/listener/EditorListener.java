package com.zenriza.ui.custom.out.listener;

import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;

/**
 * Receives the dispose notice for a diagram editor it was registered against.
 */
public interface EditorListener {

	/**
	 * The editor is being disposed.
	 * @param editor the editor being disposed
	 */
	public void handleDispose(final IDiagramWorkbenchPart editor);
	
}
