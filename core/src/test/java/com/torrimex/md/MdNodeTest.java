/*
 * Builds a small MdNode tree before each test: a model with tables ORDERS and CUSTOMERS, and two
 * columns under CUSTOMERS. The tests check path evaluation relative to a node, the substitute
 * container of a node with no parent, depth-limited copy, and the XPath script text built for a
 * node.
 */
package com.torrimex.md;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrimex.md.util.MdFactoryHelper;
import com.torrimex.md.util.XPathExpressionHelper;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MdNodeTest {

	private MdNode model;

	private MdNode customers;

	/**
	 * Creates the node and, when a parent is given, appends it to the parent's nodes, so child
	 * order follows creation order.
	 */
	private static MdNode node(MdNode parent, String defType, String name) {
		MdNode node = MdFactoryHelper.createMdNode(defType);
		node.setName(name);
		if (parent != null) {
			parent.getNodes().add(node);
		}
		return node;
	}

	@BeforeEach
	void createModel() {
		model = node(null, "Model", "sales");
		node(model, "Table", "ORDERS");
		customers = node(model, "Table", "CUSTOMERS");
		node(customers, "Column", "ID");
		node(customers, "Column", "NAME");
	}

	@Test
	void evaluatesFromTheNodeWithParentAndAbsoluteSteps() {
		assertEquals(List.of("ID", "NAME"), customers.evaluateMdSet("nodes/name"));
		// A leading slash starts from the root whichever node evaluates it, and the filter keeps
		// both tables in document order.
		assertEquals(List.of("ORDERS", "CUSTOMERS"), customers.evaluateMdSet("/nodes[defType='Table']/name"));
		// .. climbs to the model, so the match is the very first table instance, not a copy.
		assertSame(model.getNodes().get(0), customers.evaluateMdNode("../nodes[name='ORDERS']"));
		assertNull(customers.evaluateMdNode("nodes[name='MISSING']"));
	}

	@Test
	void substituteContainerStandsInForTheMissingContainer() {
		MdNode created = MdFactoryHelper.createMdNode("Column");
		// With no container, .. finds nothing and the result is null.
		assertNull(created.evaluateMdNode("../name"));
		created.setSubstituteContainer(customers);
		// Once it is set, the substitute container answers .. and also leads up to the root for an
		// absolute path.
		assertEquals("CUSTOMERS", created.evaluateMdNode("../name"));
		assertEquals("sales", created.evaluateMdNode("/name"));
		assertEquals("Column", created.evaluateMdNode("defType"));
	}

	@Test
	void copyStopsAtTheDepth() {
		// Depth 1 copies the root and its direct children only, and the copy has no container.
		MdNode copy = model.copy(1);
		assertNull(copy.eContainer());
		assertEquals("sales", copy.getName());
		assertEquals(2, copy.getNodes().size());
		assertEquals("CUSTOMERS", copy.getNodes().get(1).getName());
		assertTrue(copy.getNodes().get(1).getNodes().isEmpty());
		// A negative depth copies the whole tree, so the columns come along.
		assertEquals(2, model.copy(-1).getNodes().get(1).getNodes().size());
	}

	@Test
	void xpathScriptStartsFromTheNodeElement() {
		assertEquals("/*/nodes[2]/nodes[1]/(name)",
				XPathExpressionHelper.INSTANCE.getXPathScript(customers.getNodes().get(0), "name"));
		// An expression that is already absolute comes back trimmed, without the node's path in
		// front.
		assertEquals("/*/nodes", XPathExpressionHelper.INSTANCE.getXPathScript(customers, " /*/nodes"));
	}
}
