package com.zenriza.ui.engine.variable;

import com.zenriza.engine.core.common.objects2.IVariable;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * ContentProvider for the VariableViewer.
 * It provides the elements in the variable list to the viewer.
 *
 */
public class VariableContentProvider implements IStructuredContentProvider, IVariableListViewer {
	private VariableList list;
	private TableViewer viewer;

	public VariableContentProvider(VariableList list, TableViewer viewer) {
		this.list = list;
		this.viewer = viewer;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
		// Registers on the new list before releasing the old one. Passing the same list as both
		// keeps it registered, because the listener set holds it once.
		if (newInput != null){
			((VariableList) newInput).addChangeListener(this);
		}
		if (oldInput != null) {
			((VariableList) oldInput).removeChangeListener(this);
		}
	}

	/**
	 *  Disposes the content provider.
	 *  It is called when the content provider is not longer needed.
	 */
	public void dispose()
	{
		// Unregisters from the list given to the constructor; VariableComposite passes that same
		// list as the viewer input.
		list.removeChangeListener(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object parent)
	{
		// The parent argument is ignored; the elements always come from the constructor's list.
		return list.getVariables().toArray();
	}

	public void addVariable(IVariable variable)
	{
		viewer.add(variable);
	}

	public void removeAllVariable()
	{
		// The list is already empty at this point, so a full refresh clears every row.
		viewer.refresh();
	}

	public void removeVariable(IVariable variable)
	{
		viewer.remove(variable);
	}

	public void updateVariable(IVariable variable)
	{
		viewer.update(variable, null);
	}

}
