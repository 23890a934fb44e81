/*
 * Asks for confirmation and removes the selected navigator items. It enables itself only for a
 * single tree selection whose runtime passes the registry's isRuntimes17_4_2 check.
 * selectionChanged relies on the base class to refill selectedItems before it inspects them.
 */
package com.torrimex.ui.navigator.internal.actions;

import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.ui.common.resource.IResource;
import com.torrimex.ui.navigator.data.INavigatorItem;
import com.torrimex.ui.navigator.internal.data.OwnDelivery;
import com.torrimex.ui.navigator.message.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;

public class DeleteDeliveryAction extends AbstractAction {

	public DeleteDeliveryAction() {
	}

	@Override
	public void run(IAction action) {
		// The dialog appears only when at least one selected item is an INavigatorItem. Any other
		// selection does nothing.
		if (!selectedItems.isEmpty() && selectedItems.stream().anyMatch(INavigatorItem.class::isInstance)) {
			boolean result = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
					Messages.get().DeleteDeliveryAction_0, Messages.get().DeleteDeliveryAction_1);
			for (IResource item : selectedItems) {
				if (item instanceof INavigatorItem) {
					INavigatorItem navigatorItem = (INavigatorItem) item;
					// If the dialog is declined, the loop still runs but removes nothing.
					if (result)
						navigatorItem.remove();
				}
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Disabled first, so a non-tree or multi-item selection leaves the action off.
		action.setEnabled(false);
		if (selection instanceof TreeSelection) {
			TreeSelection treeSelection = (TreeSelection) selection;
			if (treeSelection.size() == 1) {
				for (IResource item : selectedItems) {
					if (item != null) {
						// The item is cast to OwnDelivery, and its runtime's host, port, user and
						// password feed the registry check below.
						String host = ((OwnDelivery) item).getRuntime().getHost();
						int port = ((OwnDelivery) item).getRuntime().getPort();
						String user = ((OwnDelivery) item).getRuntime().getUser();
						String password = ((OwnDelivery) item).getRuntime().getPassword();
						if (EngineRegistry.getDefault().isRuntimes17_4_2(host, port, user, password)) {
							action.setEnabled(true);
						}
					}
				}
			}
		}
	}

}
