/*
 * Buffers cache source events, ignoring DUPLICATE ones, until the cache signals the end of a
 * batch. It then snapshots and clears the buffer and schedules an interactive user UI job that
 * passes the snapshot to each registered Task on the UI thread. The job holds
 * SharingReadOnlyEditingDomainFactory.SCHEDULING_RULE, so it cannot run concurrently with other
 * jobs using that rule.
 */
package com.zenriza.ui.custom.out.emf;

import com.zenriza.ui.custom.out.Messages;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

class SharedResourceListener implements ICacheService.IBatchedListener {
	private List<CacheSourceEvent> events = Collections.synchronizedList(new ArrayList<>());
	private List<Task> tasks = new ArrayList<>();

	public void addTask(final Task task) {
		tasks.add(task);
	}

	@Override
	public void handleEvent(final CacheSourceEvent event) throws Exception {
		if (event.getType() == CacheSourceEvent.Event.DUPLICATE) {
			return;
		}
		events.add(event);
	}

	@Override
	public synchronized void handBatchedEvents() {
		doHandleChanges();
	}

	private void doHandleChanges() {
		// An empty buffer schedules no job.
		if (events.isEmpty()) {
			return;
		}
		final List<CacheSourceEvent> localEvents;
		// Copying and clearing under the list's own lock ensures an event added concurrently lands
		// in either this batch or the next, never neither.
		synchronized (events) {
			localEvents = new ArrayList<>(events);
			events.clear();
		}
		final UIJob job = new UIJob(Messages.SharingReadOnlyEditingDomainFactory_21) {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Each job works on its own snapshot, so later batches cannot change the events
				// these tasks see.
				tasks.forEach(t -> t.processEvents(localEvents));
				return Status.OK_STATUS;
			}

		};
		job.setPriority(Job.INTERACTIVE);
		job.setRule(SharingReadOnlyEditingDomainFactory.SCHEDULING_RULE);
		job.setUser(true);
		job.schedule();
	}

	interface Task {
		public String getLabel();

		public void processEvents(List<CacheSourceEvent> events);
	}

}
