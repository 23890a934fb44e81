package com.torrimex.md;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A metadata node: a named node of a definition type (given by a technology level) with child nodes.
 * @model
 */
public interface MdNode extends EObject {

	String getName();

	void setName(String value);

	String getDefType();

	void setDefType(String value);

	/**
	 * @model containment="true"
	 */
	EList<MdNode> getNodes();

	/**
	 * Evaluates an XPath expression over the model with this node as context (node properties are
	 * child steps: <code>nodes[defType='Table']/name</code>).
	 * @return the first value selected, or <code>null</code> when nothing is selected
	 * @model
	 */
	Object evaluateMdNode(String xpath);

	/**
	 * Evaluates an XPath expression like {@link #evaluateMdNode(String)}.
	 * @return the list of every value selected
	 * @model
	 */
	Object evaluateMdSet(String xpath);

	/**
	 * Copies this node with its children down to the given depth (0: the node alone, a negative
	 * depth: the whole subtree). The copy belongs to no container.
	 * @model
	 */
	MdNode copy(int depth);

	/**
	 * Gives a node that is not contained (yet) the node it stands under while it is evaluated:
	 * expressions starting with <code>..</code> or <code>/</code> are then evaluated from there.
	 * @model
	 */
	void setSubstituteContainer(MdNode container);
}
