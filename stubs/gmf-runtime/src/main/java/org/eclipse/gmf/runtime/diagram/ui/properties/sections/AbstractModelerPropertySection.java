/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.properties.sections;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;

/**
 * Property section over the model elements of the selection: edit parts give their semantic
 * element, adaptables their EObject.
 */
public abstract class AbstractModelerPropertySection extends AbstractPropertySection {

	private List input = new ArrayList();

	private List<EObject> eObjectList = new ArrayList<EObject>();

	private EObject eObject;

	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		input = new ArrayList();
		eObjectList = new ArrayList<EObject>();
		if (selection instanceof IStructuredSelection) {
			for (Object o : ((IStructuredSelection) selection).toList()) {
				input.add(o);
				EObject e = o instanceof IGraphicalEditPart ? ((IGraphicalEditPart) o).resolveSemanticElement()
						: o instanceof EObject ? (EObject) o
						: o instanceof IAdaptable ? ((IAdaptable) o).getAdapter(EObject.class) : null;
				if (e != null) {
					eObjectList.add(e);
				}
			}
		}
		eObject = eObjectList.isEmpty() ? null : eObjectList.get(0);
	}

	protected List getInput() {
		return input;
	}

	protected Object getPrimarySelection() {
		return input.isEmpty() ? null : input.get(0);
	}

	protected List<EObject> getEObjectList() {
		return eObjectList;
	}

	protected EObject getEObject() {
		return eObject;
	}

	protected void setEObject(EObject eObject) {
		this.eObject = eObject;
	}

	protected TransactionalEditingDomain getEditingDomain() {
		return TransactionUtil.getEditingDomain(eObject);
	}

	/**
	 * Called when a model element the section shows has changed.
	 */
	public void update(Notification notification, EObject element) {
		refresh();
	}
}
