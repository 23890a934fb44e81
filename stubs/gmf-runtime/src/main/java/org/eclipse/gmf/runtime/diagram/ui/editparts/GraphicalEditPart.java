/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.notation.View;

public abstract class GraphicalEditPart extends AbstractGraphicalEditPart implements IGraphicalEditPart {

	public GraphicalEditPart(View view) {
		setModel(view);
	}

	public View getNotationView() {
		return getModel() instanceof View ? (View) getModel() : null;
	}

	public View getPrimaryView() {
		return getNotationView();
	}

	/**
	 * The view's element, resolved against the view's resource set when it is a proxy.
	 */
	public EObject resolveSemanticElement() {
		View view = getNotationView();
		if (view == null) {
			return null;
		}
		EObject element = view.getElement();
		if (element != null && element.eIsProxy()) {
			element = EcoreUtil.resolve(element, view);
		}
		return element;
	}

	public TransactionalEditingDomain getEditingDomain() {
		return TransactionUtil.getEditingDomain(getNotationView());
	}

	/**
	 * Edits are enabled unless the editing domain holds the view's resource read-only.
	 */
	public boolean isEditModeEnabled() {
		TransactionalEditingDomain domain = getEditingDomain();
		View view = getNotationView();
		return domain == null || view == null || !domain.isReadOnly(view.eResource());
	}

	public PreferencesHint getDiagramPreferencesHint() {
		return PreferencesHint.USE_DEFAULTS;
	}

	protected void createEditPolicies() {
	}
}
