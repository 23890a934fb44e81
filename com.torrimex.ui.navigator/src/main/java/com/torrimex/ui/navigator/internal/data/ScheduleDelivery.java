/*
 * Wraps one schedule map, as the engine lists it for a delivery, so the delivery's inherited
 * synchronize can compare its id with existing children. Only when that id is new does it create
 * an OwnSchedule named after the map's trigger.
 */
package com.torrimex.ui.navigator.internal.data;

import com.zenriza.ui.common.resource.IResource;
import com.torrimex.ui.navigator.data.IPotentialResource;

import java.util.Map;

/**
 * A schedule of a delivery as the engine lists it, made into an <code>OwnSchedule</code> node.
 */
public class ScheduleDelivery implements IPotentialResource {

	private final OwnDelivery delivery;

	private final Map<String, Object> schedule;

	private final String resourceId;

	public ScheduleDelivery(OwnDelivery delivery, Map<String, Object> schedule, String resourceId) {
		this.delivery = delivery;
		this.schedule = schedule;
		this.resourceId = resourceId;
	}

	@Override
	public String getName() {
		// Read from the map on each call; a map without this key gives a null name.
		return (String) schedule.get("triggerName"); //$NON-NLS-1$
	}

	@Override
	public String getId() {
		return resourceId;
	}

	@Override
	public IResource createResource() {
		return new OwnSchedule(getName(), delivery, resourceId);
	}
}
