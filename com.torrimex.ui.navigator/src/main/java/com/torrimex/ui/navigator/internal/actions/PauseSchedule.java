/*
 * Pauses the trigger of each selected schedule in the "Deliveries" group and then synchronizes the
 * item. The action ends up enabled only if the runtime passes isRuntimes17_1_14 and the engine
 * reports the schedule as not paused.
 */
package com.torrimex.ui.navigator.internal.actions;

import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.ui.common.resource.IResource;
import com.torrimex.ui.navigator.internal.data.OwnRuntime;
import com.torrimex.ui.navigator.internal.data.OwnSchedule;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class PauseSchedule extends AbstractAction {

    @Override
    public void run(IAction action) {
        for (IResource item : selectedItems) {
            if (item instanceof OwnSchedule) {
                OwnSchedule schedule = (OwnSchedule) item;
                OwnRuntime runtime = schedule.getRuntime();
                EngineRegistry.getDefault().pauseTrigger(runtime.getHost(), runtime.getPort(), runtime.getUser(),
                        runtime.getPassword(), schedule.getTriggerName(), "Deliveries");
                // synchronize(false) updates the item after the trigger is paused.
                item.synchronize(false);
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        for (IResource item : selectedItems) {
            // Items are only examined while the action is still enabled. An OwnSchedule disables
            // it and may re-enable it. Once an item leaves it disabled, the remaining items are
            // skipped.
            if (action.isEnabled()) {
                if (item instanceof OwnSchedule) {
                    OwnSchedule ownSchedule = (OwnSchedule) item;
                    action.setEnabled(false);
                    final String host = ownSchedule.getRuntime().getHost();
                    final int port = ownSchedule.getRuntime().getPort();
                    final String user = ownSchedule.getRuntime().getUser();
                    final String password = ownSchedule.getRuntime().getPassword();
                    // The registry is queried on every selection change, first for the runtime
                    // check and then for the trigger's paused state.
                    if (EngineRegistry.getDefault().isRuntimes17_1_14(host, port, user, password)) {
                        if (!EngineRegistry.getDefault().isSchedulePaused(ownSchedule.getRuntime().getHost(),
                                ownSchedule.getRuntime().getPort(), user, password, ownSchedule.getTriggerName(),
                                "Deliveries"))
                            action.setEnabled(true);
                    }
                }
            }
        }
    }
}
