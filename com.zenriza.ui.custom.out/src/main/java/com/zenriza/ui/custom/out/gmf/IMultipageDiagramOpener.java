/*
 * Callback that opens a diagram page for a new multi-page editor input.
 */
package com.zenriza.ui.custom.out.gmf;

import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.IEditorInput;

public interface IMultipageDiagramOpener {

	void openPage(IEditorInput newMultiPageEditorInput,URI newDiagramURI,URI inputModelUri);
}
