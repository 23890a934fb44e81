/*
 * Runs each selected delivery on its runtime. It fetches the delivery from the registry and
 * prompts for values when the delivery has parameters. It then calls DeliveryUtils.executeDelivery
 * with those values, the repository dir, the runtime's log level, and a configuration read from
 * the registry with the same arguments.
 */
package com.torrimex.ui.navigator.internal.actions;

import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.engine.log.exchange.DeliveryMapWrapper;
import com.zenriza.ui.common.resource.IResource;
import com.zenriza.ui.tools.widget.InputListDialog;
import com.zenriza.ui.utils.DeliveryUtils;
import com.torrimex.ui.navigator.internal.data.OwnDelivery;
import com.torrimex.ui.navigator.internal.data.OwnRuntime;
import com.torrimex.ui.navigator.message.Messages;

import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;

public class ExecuteDelivery extends AbstractAction {
	private static final Logger LOGGER = Logger.getLogger(ExecuteDelivery.class.getName());

	@Override
	public void run(IAction action) {
		for (IResource item : selectedItems) {
			if (item instanceof OwnDelivery) {
				OwnDelivery delivery = (OwnDelivery) item;
				OwnRuntime runtime = delivery.getRuntime();
				final String host = runtime.getHost();
				final int port = runtime.getPort();
				final String user = runtime.getUser();
				final String password = runtime.getPassword();
				final String deliveryName = delivery.getName();
				// Stays null when the delivery has no parameters, and null is what executeDelivery
				// then receives.
				Map<String, Object> variables = null;
				try {
					DeliveryMapWrapper delivWrapper = EngineRegistry.getDefault().getDelivery(host, port, user, password,
							deliveryName, delivery.getRepoDir());
					if (!delivWrapper.getParameters().isEmpty()) {
						InputListDialog dialog = new InputListDialog(Display.getDefault().getActiveShell(),
								delivWrapper.getParameters(),Messages.get().ExecuteDelivery_0,Messages.get().ExecuteDelivery_1);
						// Cancel returns from run entirely, so any later selected deliveries are
						// not executed either.
						if (dialog.open() == InputDialog.CANCEL)
							return;
						variables = dialog.getVariables();
					}
					// The configuration is fetched inline, just before execution. It uses the same
					// repository dir and log level that are also passed separately.
					DeliveryUtils.executeDelivery(host, port, user, password, deliveryName, null, variables,
									EngineRegistry.getDefault()
											.getDeliveryConfiguration(host, port, user, password, deliveryName,
									delivery.getRepoDir(), delivery.getRuntime().getLogLevel()),
									delivery.getRepoDir(), delivery.getRuntime().getLogLevel());
				} catch (Exception e) {
					// Any failure is logged by message only, and the loop moves on to the next
					// selected item.
					LOGGER.severe(e.getMessage());
				}
				
			}
		}
	}
}
