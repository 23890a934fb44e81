/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.emf.core.util.EMFCoreUtil;

public class DiagramGraphicalViewer extends ScrollingGraphicalViewer {

	/**
	 * The registered edit parts of the given class whose semantic element has the given proxy id.
	 */
	public List findEditPartsForElement(String elementIdStr, Class editPartClass) {
		List result = new ArrayList();
		for (Object part : getEditPartRegistry().values()) {
			if (editPartClass.isInstance(part) && part instanceof IGraphicalEditPart
					&& elementIdStr.equals(EMFCoreUtil.getProxyID(((IGraphicalEditPart) part).resolveSemanticElement()))) {
				result.add(part);
			}
		}
		return result;
	}
}
