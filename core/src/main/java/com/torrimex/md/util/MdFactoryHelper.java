package com.torrimex.md.util;

import com.torrimex.md.MdFactory;
import com.torrimex.md.MdNode;

/**
 * Creates metadata nodes.
 */
public class MdFactoryHelper {

	/**
	 * @return a new node of the given definition type, in no container
	 */
	public static MdNode createMdNode(String defType) {
		MdNode node = MdFactory.eINSTANCE.createMdNode();
		node.setDefType(defType);
		return node;
	}
}
