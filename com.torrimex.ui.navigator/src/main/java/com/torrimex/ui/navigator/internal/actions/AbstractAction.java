/*
 * Base for the navigator actions. It keeps the current selection in selectedItems for the
 * subclasses' run and selectionChanged methods.
 */
package com.torrimex.ui.navigator.internal.actions;

import com.zenriza.ui.common.resource.IResource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractAction implements IObjectActionDelegate {
    /**
     * Refilled on every selection change. Subclasses that override selectionChanged call super
     * first so the list is current before they read it.
     */
    final List<IResource> selectedItems = new ArrayList<IResource>();

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // nothing
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Cleared first, so a selection that is not structured leaves the list empty.
        selectedItems.clear();
        if (selection instanceof StructuredSelection) {
            StructuredSelection structuredSelection = (StructuredSelection) selection;
            // Elements of the selection are added without a type check.
            selectedItems.addAll(structuredSelection.toList());
        }
    }
}
