package com.torrimex.md.util;

import com.torrimex.md.MdNode;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Turns an expression written for a metadata node into one over the node's saved (XMI) document.
 */
public class XPathExpressionHelper {

	public static final XPathExpressionHelper INSTANCE = new XPathExpressionHelper();

	/**
	 * An absolute expression is kept; a relative one is evaluated from the node's element, found
	 * by its path from the document element: for the second child of the root,
	 * <code>count(nodes)</code> gives <code>/*&#47;nodes[2]/(count(nodes))</code>.
	 */
	public String getXPathScript(MdNode node, String expression) {
		String trimmed = expression.trim();
		if (trimmed.startsWith("/")) {
			return trimmed;
		}
		return getPath(node) + "/(" + trimmed + ")";
	}

	private String getPath(EObject node) {
		EObject root = EcoreUtil.getRootContainer(node);
		StringBuilder path = new StringBuilder();
		for (EObject o = node; o != root; o = o.eContainer()) {
			EStructuralFeature feature = o.eContainingFeature();
			String step = "/" + feature.getName();
			if (feature.isMany()) {
				step += "[" + (((List<?>) o.eContainer().eGet(feature)).indexOf(o) + 1) + "]";
			}
			path.insert(0, step);
		}
		return "/*" + path;
	}
}
