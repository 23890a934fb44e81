package com.zenriza.ui.common.listener;

import com.zenriza.ui.common.resource.IResource;
import com.zenriza.ui.common.resource.ITorrimexRuntime;

import java.util.Collection;
import java.util.List;

/**
 * navigation events 
 */
public interface NavigatorListener {
	/**
	 * Refresh image and name for a resource
	 */
	void refreshItem(IResource parent);
	/**
	 * add a schedule named triggerName in a navFolder
	 * @param navFolder
	 * @param triggerName
	 */
	IResource addSchedule(IResource navFolder, String triggerName);
	/**
	 * add a criteria
	 * @param criteriaName
	 */
	void addCriteria(String criteriaName);
	/**
	 * update a schedule named triggerName in a navFolder
	 * @param navFolder
	 * @param triggerName
	 * @param newTriggerName
	 */
	void updateScheduleName(IResource navFolder, String triggerName, String newTriggerName);
	/**
	 * Refresh EE Respository environments
	 * @param openNode
	 */
	void refreshEERepository(boolean openNode);
	/**
	 * Update status of a project.
	 * @param builder
	 */
	void updateRepositoryProjectStatus(IResource builder);
	/**
	 * Update status of a builder.
	 * @param resource
	 */
	void updateRepositoryBuilderStatus(IResource resource);
	
	/**
	 * Refresh Runtimes environments.
	 * @param runtimes list
	 */
	void refreshRuntimes(List<ITorrimexRuntime> runtimes);
	/**
	 * Refresh Runtimes environments.
	 */
	void refreshRuntimes();

	/**
	 * Refresh <code>IRuntime</code> deliveries
	 * @param toRefresh UUID of the runtimes to refresh
	 */
	void refreshRuntimeDeliveries(Collection<String> toRefresh);

 
}
