/*
 * Turns the end of an Ant job into a typed callback. When the job is done, one result property is
 * read from the job's Ant properties, selected by the action type. That value is passed with the
 * job's status to the optional handler. A volatile flag is then set that another thread can poll
 * through isDone. The other job events do nothing.
 */
package com.zenriza.ui.build.internal;

import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.generation.AntProperties;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;

@SuppressWarnings("restriction")
class SynchronizerJobListener<T> implements IJobChangeListener {

	AntTaskSynchronizer.AntJob job;
	String actionType;
	IGenerationService.ITaskDoneHandler<T> handler;
	/**
	 * volatile so the value written by the job thread is seen by a thread polling isDone.
	 */
	volatile boolean done = false;

	SynchronizerJobListener(AntTaskSynchronizer.AntJob job, String actionType,
			IGenerationService.ITaskDoneHandler<T> handler) {
		this.job = job;
		this.actionType = actionType;
		this.handler = handler;
	}

	public void sleeping(IJobChangeEvent event) {
	}

	public void scheduled(IJobChangeEvent event) {
	}

	public void running(IJobChangeEvent event) {
	}

	@SuppressWarnings("unchecked")
	public void done(IJobChangeEvent event) {
		// Any action type other than the three below leaves the result null.
		String res = null;
		if ("workspace.liteTransfo".equals(actionType)) {
			res = (String) (job.getAntProperties().get("xPathResult"));
		} else if ("documentation.procToHtml".equals(actionType)) {
			res = (String) job.getAntProperties().get(AntProperties.DOCUMENTATION_OUTPUT_FOLDER.getPropertyName());
		} else if ("delivery.procToDeliv".equals(actionType)) {
			res = (String) job.getAntProperties().get(AntProperties.DELIVERY_FILE.getPropertyName());
		}
		if (handler != null) {
			// The cast is unchecked, so T must accept a String for the handler to use the value.
			handler.handleTaskDone(event.getResult(), (T) res);
		}
		// Set only after the handler returns, so a poller that sees true knows the callback has
		// finished.
		done = true;
	}

	public void awake(IJobChangeEvent event) {
		// NOOP
	}

	public void aboutToRun(IJobChangeEvent event) {
		// NOOP
	}

	boolean isDone() {
		return done;
	}
}
