/*
 * Refreshes runtimes in the background. refresh queues a runtime, marks it, and schedules a job
 * one second later. Each job run moves every queued runtime to a working queue and connects to
 * each one through the engine registry. It records status, version and connection errors, and
 * builds one potential resource per repository. It then hands the runtime and its resources to the
 * navigator on the display thread. Runtimes queued while a run is in progress get a rescheduled
 * run.
 */
package com.torrimex.ui.navigator;

import com.zenriza.engine.core.common.objects2.DeliveryRepositoryInfoExchange;
import com.zenriza.engine.core.common.objects2.IDeliveryRepositoryInfo;
import com.zenriza.engine.log.engine.AnalyticsEngineWrapper;
import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.ui.common.listener.NotificationManager;
import com.zenriza.ui.common.resource.IResource;
import com.zenriza.ui.common.resource.ITorrimexRuntime;
import com.torrimex.app.authorization.Action;
import com.torrimex.ui.navigator.data.IPotentialResource;
import com.torrimex.ui.navigator.internal.data.OwnRuntime;
import com.torrimex.ui.navigator.internal.data.OwnRuntimeRepositories;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class RuntimeSynchronizer {
	private static final Logger LOGGER = Logger.getLogger(RuntimeSynchronizer.class.getName());
	/**
	 * Holds runtimes waiting for the next job run. refresh adds a runtime here only if it is not
	 * already present.
	 */
	Queue<OwnRuntime> toSynch = new ConcurrentLinkedQueue<>();
	/**
	 * Working queue that the job drains. It is refilled from toSynch at the start of each run.
	 */
	Queue<OwnRuntime> synchronizing = new ConcurrentLinkedQueue<>();
	ConcurrentHashMap<OwnRuntime, Object[]> toRefreshInUI = new ConcurrentHashMap<>();
	/**
	 * Results reach the UI only while this display is set and not disposed.
	 */
	Display display;

	public void setDisplay(Display display) {
		this.display = display;
	}

	Job job = new Job("Synchronizing runtimes") {

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			OwnRuntime pending;
			// Moves everything queued so far into the working set. Runtimes that refresh adds
			// after this point stay in toSynch for the check at the end.
			while ((pending = toSynch.poll()) != null) {
				synchronizing.add(pending);
			}
			while (!synchronizing.isEmpty()) {
				OwnRuntime curRuntime = synchronizing.poll();
				ITorrimexRuntime runtime = curRuntime.getRuntime();
				Collection<IPotentialResource> resources = new ArrayList<>();
				try {
					AnalyticsEngineWrapper engine = EngineRegistry.getDefault().getEngine(runtime.getHost(),
							runtime.getPort(), runtime.getUser(), runtime.getPassword());
					// If the engine is not connected, status and resources stay unchanged. The
					// exception is still cleared and schedules cached below.
					if (engine.isConnected()) {
						curRuntime.setStatus(1);
						Map<String, Object> map = engine.getVersion();
						if (map != null) {
							// The version comes from the "branding.engine" entry of the engine's
							// version map.
							curRuntime.setVersion((String) map.get("branding.engine"));
						}
						// The registry check picks between the engine's own repositories,
						// requested with a null argument, and the single default entry from
						// getDefaultMap.
						Map<String, Map<String, Object>> repos = EngineRegistry.getDefault()
								.isRuntimes17_4_2(engine) ? engine.getRepositories(null) : getDefaultMap();
						for(Map<String, Object> repoMap : repos.values()) {
                            IDeliveryRepositoryInfo repoInfo = new DeliveryRepositoryInfoExchange(repoMap);
                            // A repository with no name falls back to "default". For a runtime id
                            // "rt1" the resource id becomes "rt1/default".
                            String resourceName = repoInfo.getName() != null ? repoInfo.getName() : "default";
                            final String resourceId = curRuntime.getResourceId() + "/" + resourceName;
                            // Each potential resource creates its OwnRuntimeRepositories only when
                            // asked. It captures the runtime, repository info and engine.
                            resources.add(new IPotentialResource() {
                                @Override
                                public String getName() {
                                    return resourceName;
                                }

                                @Override
                                public IResource createResource() {
                                    return new OwnRuntimeRepositories(resourceName,  curRuntime, resourceId,repoInfo,
                                        engine);
                                }

                                @Override
                                public String getId() {
                                    return resourceId;
                                }
                            });
                        }
					}
					curRuntime.setConnectionException(null);
					curRuntime.cacheSchedules(engine);
				} catch (Exception e) {
					curRuntime.setStatus(-1);
					curRuntime.setConnectionException(e);
					LOGGER.log(Level.WARNING, e.toString(), e);
				}
				if (display != null && !display.isDisposed()) {
					// syncExec blocks the job until the navigator update has finished on the UI
					// thread.
					display.syncExec(() -> NavigatorFacade.navigatorUISynchItem(display, curRuntime, resources));
				}
			}
			// Runtimes that refresh queued during this run get another pass one second later.
			if (!toSynch.isEmpty()) {
				job.schedule(1000L);
			}

			return Status.OK_STATUS;
		}

		// Builds a one-entry map keyed "default" with a null name, so the name fallback above
		// produces "default".
		private Map<String, Map<String, Object>> getDefaultMap() {
            Map<String, Object> defaultRepoMap = new HashMap<>();
            defaultRepoMap.put("isWebservice", false);
            defaultRepoMap.put("isDefault", true);
            defaultRepoMap.put("name", null);
            defaultRepoMap.put("type", "File");
            Map<String, Map<String, Object>> defaultMap = new HashMap<>();
            defaultMap.put("default", defaultRepoMap);
			return defaultMap;
		}
	};

	/**
	 * synchronized serializes callers, and the contains check keeps each runtime queued only once.
	 * Without RUNTIME_DELIVERY_ACCESS nothing happens: the status is not changed and no job is
	 * scheduled.
	 */
	public synchronized void refresh(OwnRuntime runtime) {
		if(NavigatorFacade.isAuthorized(Action.RUNTIME_DELIVERY_ACCESS)) {
			if (!toSynch.contains(runtime)) {
				toSynch.add(runtime);
			}
			// Sets status 2 and refreshes the item before the job runs, so the UI reflects the
			// pending refresh at once.
			runtime.setStatus(2);
			NotificationManager.getInstance().refreshItem(runtime);
			job.schedule(1000L);
		} 
	}
}
