package com.drarara.xdi.designer.core;

/**
 * What the runtime monitoring needs from a diagram element (a process or one of its actions) to
 * find its session step and colour it.
 */
public interface MonitorCapability {

	/** Unique id of the element in its process. */
	String getId();

	String getName();

	/** Code of the element's action type. */
	String getCode();

	/** Whether an error of this element does not stop its process. */
	boolean isToleratedError();

	/** Whether the element is a root process that also runs as a child of another one. */
	boolean isRootAndChild();

	/** Whether the element has children whose status must be refreshed with it. */
	boolean hasChildrenToRefresh();
}
