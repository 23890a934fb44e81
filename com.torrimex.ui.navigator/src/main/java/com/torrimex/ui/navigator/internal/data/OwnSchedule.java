package com.torrimex.ui.navigator.internal.data;

import com.zenriza.ui.common.listener.NotificationManager;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A schedule (trigger) of a delivery; whether it is paused is read from the schedules its runtime keeps.
 */
public class OwnSchedule extends ResourceWithChildren {

	public OwnSchedule(String triggerName, OwnDelivery delivery, String resourceId) {
		super(triggerName, delivery, resourceId);
	}

	public OwnRuntime getRuntime() {
		return ((OwnDelivery) getParent()).getRuntime();
	}

	public String getTriggerName() {
		return getName();
	}

	public boolean isPaused() {
		return getRuntime().getSchedules(getParent().getName()).stream().anyMatch(
				schedule -> getTriggerName().equals(schedule.get("triggerName")) && Boolean.TRUE.equals(schedule.get("paused"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages()
				.getImage(isPaused() ? ISharedImages.IMG_ELCL_STOP : ISharedImages.IMG_OBJ_FILE);
	}

	/**
	 * Shows the state of the schedule again; asked for this schedule alone (after pause or resume), has its
	 * runtime's schedules read again first.
	 */
	@Override
	public void synchronize(boolean recursion) {
		if (!recursion) {
			getRuntime().synchronize(false);
		}
		NotificationManager.getInstance().refreshItem(this);
	}
}
