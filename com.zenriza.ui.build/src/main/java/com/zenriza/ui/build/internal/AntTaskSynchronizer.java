/*
 * Runs Ant generation targets as Eclipse jobs and reports whether one is in progress. executeTask
 * builds an AntJob, gives it this object as its scheduling rule and schedules it; because the rule
 * conflicts only with itself, the job manager runs these jobs one after another. Each job waits
 * for pending automatic and manual builds, records itself as the current job, runs the Ant target,
 * and clears itself in a finally block, so isBusy follows the running job. For lite
 * transformations, the caller blocks until the listener reports completion.
 */
package com.zenriza.ui.build.internal;

import com.zenriza.ui.build.Messages;
import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.generation.ExecuteAnt;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ServiceScope;

/**
 * Runs generation Ant tasks as jobs sharing this scheduling rule, so that
 * only one task runs at a time, and tells whether a task is running.
 */

@Component(scope = ServiceScope.SINGLETON, service = IGenerationService.ITaskSynchronizer.class )
public class AntTaskSynchronizer implements ISchedulingRule, IGenerationService.ITaskSynchronizer {


	/**
	 * Job that runs one Ant target for one model; it belongs to the ITaskSynchronizer family, so
	 * callers can join that family through the job manager.
	 */
	class AntJob extends Job {

		org.eclipse.emf.common.util.URI modelURI;
		String target;
		IGenerationService.EnvironmentInitializer initializer;
		IGenerationService.LoggingConfiguration conf;
		ExecuteAnt ant;

		public AntJob(org.eclipse.emf.common.util.URI modelURI, String target,
				IGenerationService.EnvironmentInitializer initializer, IGenerationService.LoggingConfiguration conf) {
			super(
					com.zenriza.ui.build.Messages.ExecuteAnt_53);
			this.modelURI = modelURI;
			try {
				// ExecuteAnt is built in the constructor, so a failure reaches the caller of
				// executeTask as a RuntimeException before any job is scheduled.
				this.ant = new ExecuteAnt(modelURI);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			this.conf = conf;
			this.target = target;
			this.initializer = initializer;
		}

		Map<String, Object> getAntProperties() {
			return ant.getProjectProperties();
		}
		
		@Override
		public boolean belongsTo(Object family) {
			// The family is matched by identity with the interface class object.
			if (family == IGenerationService.ITaskSynchronizer.class) {
				return true;
			}
			return false;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			logger.debug("start antJob task {} for {}",target,modelURI);

			// wait for the pending auto build
			try {
				// Blocks until queued or running auto-build jobs finish; an interrupt or
				// cancellation is only logged, and the task still runs.
				Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, monitor);
			} catch (Exception e1) {
				// restore the interrupt flag so the caller knows that we were
				// interrupted
				if (e1 instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				logger.warn("unexpected", e1);
			}

			// wait for the pending manual build
			try {
				Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, monitor);
			} catch (Exception e1) {
				// restore the interrupt flag so the caller knows that we were
				// interrupted
				if (e1 instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				logger.warn("unexpected", e1);
			}

			// status stays null if ant.run throws; the exception then leaves run after stopJob has
			// cleared the current job.
			IStatus status = null;
			try {
				// The job is marked as current only after both joins, so isBusy stays false while
				// it still waits on builds.
				AntTaskSynchronizer.this.startJob(this);
				ant.attachListener4ProgressMonitor(monitor);
				status = ant.run(target,initializer,conf);
			} finally {
				logger.debug("finished antJob task {} for {}",target,modelURI);
				// Runs even when the Ant run throws, so isBusy cannot stay true after a failed
				// task.
				AntTaskSynchronizer.this.stopJob(this);
			}

			return status;
		}
	};

	private final Logger logger = LogManager.getLogger(getClass());
	
	/**
	 * The job currently inside its Ant run, or null; it is read and written only in synchronized
	 * methods.
	 */
	private Job currentJob = null;

	synchronized public void startJob(Job job) {
		this.currentJob = job;
	}

	synchronized public void stopJob(Job job) {
		// Identity check, so a finishing job cannot clear a different job that was recorded after
		// it.
		if (currentJob == job) {
			currentJob = null;
		}
	}

	/**
	 * Contains only itself, so a job holding this rule cannot begin a different rule nested inside
	 * it.
	 */
	public boolean contains(ISchedulingRule rule) {

		if (rule == this) {
			return true;
		}
		return false;
	}

	/**
	 * Conflicts only with itself, which serializes AntJobs while other jobs may run alongside
	 * them.
	 */
	public boolean isConflicting(ISchedulingRule rule) {

		if (rule == this) {
			if (rule == this) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	synchronized public boolean isBusy() {
		if (currentJob != null) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public <T>void executeTask(String actionType,org.eclipse.emf.common.util.URI modelURI, IGenerationService.EnvironmentInitializer initializer,
			IGenerationService.ITaskDoneHandler<T> handler) {
		// actionType serves both as the Ant target and as the logging configuration key.
		AntJob job = new AntJob(modelURI, actionType,initializer,new UILoggingConfiguration(actionType));
		job.setRule(this);
		job.setUser(true);
		// The listener passes the job's outcome to handler; it is added before schedule so no
		// change event is missed.
		SynchronizerJobListener<T> listener = new SynchronizerJobListener<T>(job, actionType, handler); 
		job.addJobChangeListener(listener);
		job.schedule();
		// For this action the caller blocks: join waits for the job, then the loop polls every 10
		// ms until the listener itself reports done.
		if ("workspace.liteTransfo".equals(actionType)) {
			try {
				/* For a lite transformation, we wait that the generation is done before going further.*/
				job.join();
				while (!listener.isDone()) {
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("interrupted", e);
				}
				// Restores the interrupt flag and returns without waiting further for the
				// listener.
				Thread.currentThread().interrupt();
			}
		}
	}

}
