/*
 * Asks once for confirmation, then removes every selected item that is an INavigatorItem.
 */
package com.torrimex.ui.navigator.internal.actions;

import com.zenriza.ui.common.resource.IResource;
import com.torrimex.ui.navigator.data.INavigatorItem;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class Delete extends AbstractAction {
    
    public Delete() {
    }

    @Override
    public void run(IAction action) {
        // The dialog is shown even when nothing removable is selected. Declining it leaves every
        // item in place.
        boolean result = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Confirm Delete",
                "Are you sure you want to delete this element");
        if (result) {
            for (IResource item : selectedItems) {
                // Resources of other types are skipped without notice.
                if (item instanceof INavigatorItem) {
                    INavigatorItem navigatorItem = (INavigatorItem) item;
                    navigatorItem.remove();
                }
            }
        }
    }

}
