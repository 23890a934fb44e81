package com.torrimex.ui.navigator.internal.data;

import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.ui.common.listener.NotificationManager;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A schedule (trigger) of a delivery; whether it is paused is asked to the engine.
 */
public class OwnSchedule extends ResourceWithChildren {

	private final String triggerGroup;

	public OwnSchedule(String triggerName, OwnDelivery delivery, String resourceId, String triggerGroup) {
		super(triggerName, delivery, resourceId);
		this.triggerGroup = triggerGroup;
	}

	public OwnRuntime getRuntime() {
		return ((OwnDelivery) getParent()).getRuntime();
	}

	public String getTriggerName() {
		return getName();
	}

	public boolean isPaused() {
		OwnRuntime runtime = getRuntime();
		return EngineRegistry.getDefault().isSchedulePaused(runtime.getHost(), runtime.getPort(), runtime.getUser(),
				runtime.getPassword(), getTriggerName(), triggerGroup);
	}

	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages()
				.getImage(isPaused() ? ISharedImages.IMG_ELCL_STOP : ISharedImages.IMG_OBJ_FILE);
	}

	/**
	 * Shows the state of the schedule again.
	 */
	@Override
	public void synchronize(boolean recursion) {
		NotificationManager.getInstance().refreshItem(this);
	}
}
