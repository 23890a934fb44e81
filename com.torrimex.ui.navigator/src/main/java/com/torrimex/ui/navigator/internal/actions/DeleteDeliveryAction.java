/*
 * Deletes the selected deliveries from their runtime after the user confirms in a dialog. The
 * action is enabled only when every selected item is a delivery whose runtime passes the engine
 * registry's isRuntimes17_4_2 check. selectionChanged runs the superclass update first and then
 * reads the inherited selectedItems, which run later walks to remove each navigator item.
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

/**
 * Action to delete deliveries. 
 *
 */
public class DeleteDeliveryAction extends AbstractAction {

	@Override
	public void run(IAction action) {		
		
		// Returns without showing a dialog when nothing is selected or when no selected item is a
		// navigator item.
		if(selectedItems.isEmpty() || !selectedItems.stream().anyMatch(INavigatorItem.class::isInstance)) {
			return;
		}

		// Picks the singular message for exactly one selected item and the plural one otherwise.
		// The count includes selected items that are not navigator items.
		final String message = selectedItems.size() == 1 ? Messages.get().DeleteDeliveryAction_1 : Messages.get().DeleteDeliveryAction_2;

		final boolean result = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.get().DeleteDeliveryAction_0, message);
		for (IResource item : selectedItems) {
			if (!(item instanceof INavigatorItem)) {
				continue;
			}
			final INavigatorItem navigatorItem = (INavigatorItem) item;
			// Items are removed only when the user confirmed. Each remove handles and reports its
			// own failure.
			if (result) {
				navigatorItem.remove();
			}
		}

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Called before the checks below, because they read the inherited selectedItems.
		super.selectionChanged(action, selection);


		// Starts disabled, so every early return below leaves the action off.
		action.setEnabled(false);

		if (!(selection instanceof TreeSelection)) {
			return;
		}

		final TreeSelection treeSelection = (TreeSelection) selection;

		if (treeSelection.size() <= 0) {
			return;
		}

		// Enabled only when every selected item is a delivery on a runtime supporting deletion
		for (IResource item : selectedItems) {

			if (!(item instanceof OwnDelivery)) {
				return;
			}

			final OwnDelivery delivery = (OwnDelivery) item;

			final String host = delivery.getRuntime().getHost();
			final int port = delivery.getRuntime().getPort();
			final String user = delivery.getRuntime().getUser();
			final String password = delivery.getRuntime().getPassword();

			// The runtime check is repeated for each delivery. One failing delivery keeps the
			// whole selection disabled.
			if (!EngineRegistry.getDefault().isRuntimes17_4_2(host, port, user, password)) {
				return;
			}
		}

		action.setEnabled(true);
	}

}
