/*
 * Opens a new schedule editor for each selected delivery. The editor is prefilled with the
 * delivery's runtime connection details, repository dir and log level. The action is enabled only
 * when exactly one item is selected in a tree and that item's parent repository reports itself as
 * default.
 */
package com.torrimex.ui.navigator.internal.actions;

import com.zenriza.ui.common.constante.Constante;
import com.zenriza.ui.common.editor.input.ScheduleEditorInput;
import com.zenriza.ui.common.resource.IResource;
import com.torrimex.ui.navigator.internal.data.OwnDelivery;
import com.torrimex.ui.navigator.internal.data.OwnRuntimeRepositories;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class NewSchedule extends AbstractAction {
    private static final Logger LOGGER = Logger.getLogger(NewSchedule.class.getName());

    @Override
    public void run(IAction action) {
        createNewSchedule();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Disabled first, so the action stays off unless the single-item check below succeeds.
        action.setEnabled(false);
        if (selection instanceof TreeSelection) {
            TreeSelection treeSelection = (TreeSelection) selection;
            if (treeSelection.size() == 1) {
                for (IResource item : selectedItems) {
                    if (item != null) {
                        // The item is cast to OwnDelivery and its parent to
                        // OwnRuntimeRepositories.
                        OwnRuntimeRepositories runtimeRepo = (OwnRuntimeRepositories) ((OwnDelivery) item).getParent();
                        // Boolean.TRUE.equals treats a null isDefault the same as false.
                        if (Boolean.TRUE.equals(runtimeRepo.isDefault())) {
                            action.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the active page of the active workbench window. Each selected item is treated as an
     * OwnDelivery.
     */
    private void createNewSchedule() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        IWorkbenchPage activePage = window.getActivePage();
        for (IResource item : selectedItems) {
            try {
                // For an item named "nightly", the editor title is "New Schedule (nightly)".
                activePage.openEditor(new ScheduleEditorInput("New Schedule (" + item.getName() + ")", null, item,
                        ((OwnDelivery) item).getRuntime().getHost(), ((OwnDelivery) item).getRuntime().getPort(),
                        ((OwnDelivery) item).getRuntime().getUser(), ((OwnDelivery) item).getRuntime().getPassword(),
                        true, ((OwnDelivery) item).getRepoDir(), ((OwnDelivery) item).getLogLevel()),
                        Constante.DELIVERY_EDITOR_ID);
            } catch (PartInitException e) {
                // A failed editor open is logged, and the loop continues with the remaining items.
                LOGGER.log(Level.SEVERE, e.toString(), e);
            }
        }
    }    
}
