package com.torrimex.md.impl;

import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.jxpath.JXPathContext;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class MdNodeImpl extends MinimalEObjectImpl.Container implements MdNode {

	/**
	 * Not a feature: only read while this node has no container.
	 */
	private MdNode substituteContainer;

	protected MdNodeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MdPackage.Literals.MD_NODE;
	}

	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getName() {
		return (String) eDynamicGet(MdPackage.MD_NODE__NAME, MdPackage.Literals.MD_NODE__NAME, true, true);
	}

	public void setName(String newName) {
		eDynamicSet(MdPackage.MD_NODE__NAME, MdPackage.Literals.MD_NODE__NAME, newName);
	}

	public String getDefType() {
		return (String) eDynamicGet(MdPackage.MD_NODE__DEF_TYPE, MdPackage.Literals.MD_NODE__DEF_TYPE, true, true);
	}

	public void setDefType(String newDefType) {
		eDynamicSet(MdPackage.MD_NODE__DEF_TYPE, MdPackage.Literals.MD_NODE__DEF_TYPE, newDefType);
	}

	@SuppressWarnings("unchecked")
	public EList<MdNode> getNodes() {
		return (EList<MdNode>) eDynamicGet(MdPackage.MD_NODE__NODES, MdPackage.Literals.MD_NODE__NODES, true, true);
	}

	/**
	 * @generated NOT
	 */
	public Object evaluateMdNode(String xpath) {
		MdNode from = evaluationNode(xpath);
		if (from != this) {
			return from.evaluateMdNode(substitutePath(xpath));
		}
		return createContext().getValue(xpath);
	}

	/**
	 * @generated NOT
	 */
	public Object evaluateMdSet(String xpath) {
		MdNode from = evaluationNode(xpath);
		if (from != this) {
			return from.evaluateMdSet(substitutePath(xpath));
		}
		List<Object> result = new ArrayList<Object>();
		for (Iterator<?> it = createContext().iterate(xpath); it.hasNext();) {
			result.add(it.next());
		}
		return result;
	}

	/**
	 * @generated NOT
	 */
	public MdNode copy(int depth) {
		MdNode copy = (MdNode) EcoreUtil.create(eClass());
		for (EAttribute attribute : eClass().getEAllAttributes()) {
			if (attribute.isChangeable() && !attribute.isDerived() && eIsSet(attribute)) {
				copy.eSet(attribute, eGet(attribute));
			}
		}
		if (depth != 0) {
			for (MdNode child : getNodes()) {
				copy.getNodes().add(child.copy(depth - 1));
			}
		}
		return copy;
	}

	/**
	 * @generated NOT
	 */
	public void setSubstituteContainer(MdNode container) {
		substituteContainer = container;
	}

	/**
	 * The node an expression is evaluated from: the substitute container when this node has no
	 * container and the expression climbs out of it.
	 */
	private MdNode evaluationNode(String xpath) {
		String expression = xpath.trim();
		if (eContainer() == null && substituteContainer != null
				&& (expression.startsWith("/") || expression.equals("..") || expression.startsWith("../"))) {
			return substituteContainer;
		}
		return this;
	}

	/**
	 * The expression as seen from the substitute container: its leading parent step is dropped.
	 */
	private static String substitutePath(String xpath) {
		String expression = xpath.trim();
		if (expression.equals("..")) {
			return ".";
		}
		return expression.startsWith("../") ? expression.substring(3) : expression;
	}

	/**
	 * A lenient context on the root of this node's tree, moved to this node so that parent and
	 * absolute steps reach the rest of the tree.
	 */
	private JXPathContext createContext() {
		EObject root = EcoreUtil.getRootContainer(this);
		JXPathContext rootContext = JXPathContext.newContext(root);
		rootContext.setLenient(true);
		if (root == this) {
			return rootContext;
		}
		StringBuilder path = new StringBuilder();
		for (EObject o = this; o != root; o = o.eContainer()) {
			EStructuralFeature feature = o.eContainingFeature();
			String step = feature.getName();
			if (feature.isMany()) {
				step += "[" + (((List<?>) o.eContainer().eGet(feature)).indexOf(o) + 1) + "]";
			}
			path.insert(0, path.length() == 0 ? step : step + "/");
		}
		JXPathContext context = rootContext.getRelativeContext(rootContext.getPointer("/" + path));
		context.setLenient(true);
		return context;
	}
}
