/*
 * Resumes the trigger of each selected schedule in the "Deliveries" group and then asks the
 * notification manager to refresh the item. The action ends up enabled only if the runtime passes
 * isRuntimes17_1_14 and the engine reports the schedule as paused.
 */
package com.torrimex.ui.navigator.internal.actions;

import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.ui.common.listener.NotificationManager;
import com.zenriza.ui.common.resource.IResource;
import com.torrimex.ui.navigator.internal.data.OwnRuntime;
import com.torrimex.ui.navigator.internal.data.OwnSchedule;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class ResumeSchedule extends AbstractAction {

    @Override
    public void run(IAction action) {
        for (IResource item : selectedItems) {
            if (item instanceof OwnSchedule) {
                OwnSchedule schedule = (OwnSchedule) item;
                OwnRuntime runtime = schedule.getRuntime();
                EngineRegistry.getDefault().resumeTrigger(runtime.getHost(), runtime.getPort(), runtime.getUser(),
                        runtime.getPassword(), schedule.getTriggerName(), "Deliveries");
                // Refreshes the item through NotificationManager instead of synchronizing the
                // resource directly.
                NotificationManager.getInstance().refreshItem(schedule);
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        for (IResource item : selectedItems) {
            // Items are only examined while the action is still enabled. An OwnSchedule disables
            // it and may re-enable it. After the first schedule that is not paused, the rest are
            // skipped.
            if (action.isEnabled()) {
                if (item instanceof OwnSchedule) {
                    OwnSchedule ownSchedule = (OwnSchedule) item;
                    action.setEnabled(false);
                    final String host = ownSchedule.getRuntime().getHost();
                    final int port = ownSchedule.getRuntime().getPort();
                    final String user = ownSchedule.getRuntime().getUser();
                    final String password = ownSchedule.getRuntime().getPassword();
                    if (EngineRegistry.getDefault().isRuntimes17_1_14(host, port, user, password)) {
                        // Enabled only when the trigger is currently paused, which mirrors the
                        // pause action's condition.
                        if (EngineRegistry.getDefault().isSchedulePaused(host, port, user, password,
                                ownSchedule.getTriggerName(), "Deliveries"))
                            action.setEnabled(true);
                    }
                }
            }
        }
    }
}
