/*
 * Tests run an AntJob directly on the test thread instead of scheduling it, then hand its status
 * to a SynchronizerJobListener through a hand-built done event, so the status-to-result step is
 * checked without the job manager. The XPath evaluation service gets stub synchronizers written
 * into its private taskSynchronizer field, one answering at once and one always busy. The stubs
 * show which action the service asks for, which options it sends, and that its runtime property is
 * set only when the initializer runs.
 */
package com.zenriza.ui.build.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.core.services.IXPathEvaluationService;
import com.drarara.xdi.designer.core.utils.ParameterBuilder;
import com.drarara.xdi.designer.generation.xsl.global.Variables;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A generation task as the synchronizer runs it, the result or error its listener hands on, and the
 * options the XPath evaluation gives the task.
 */
class GenerationTaskTest {

	@TempDir
	Path dir;

	/**
	 * Only getJob and getResult carry data; the listener needs nothing more from the event.
	 */
	private static IJobChangeEvent done(Job job, IStatus result) {
		return new IJobChangeEvent() {
			@Override
			public long getDelay() {
				return 0;
			}

			@Override
			public Job getJob() {
				return job;
			}

			@Override
			public IStatus getResult() {
				return result;
			}

			@Override
			public IStatus getJobGroupResult() {
				return null;
			}
		};
	}

	@Test
	void deliveryTaskHandsTheDeliveryFileToItsHandler() throws Exception {
		// The model file name matters: load.proc is expected to yield load.deliv in the output
		// folder.
		Path model = Files.writeString(dir.resolve("load.proc"),
				"<process id=\"p-42\"><step id=\"s1\" name=\"extract\"/></process>");
		AntTaskSynchronizer synchronizer = new AntTaskSynchronizer();
		// AntJob is an inner class, so it is created on a synchronizer; the initializer points the
		// delivery output and the work folder into the temporary folder.
		AntTaskSynchronizer.AntJob job = synchronizer.new AntJob(URI.createFileURI(model.toString()),
				"delivery.procToDeliv", IGenerationService.EnvironmentInitializer.of(Map.of("delivery.outputFolder",
						dir.resolve("out").toString(), "generation.work.folder", dir.resolve("work").toString()), null),
				null);

		IStatus status = job.run(new NullProgressMonitor());
		assertTrue(status.isOK(), status::getMessage);
		// Once run returns, the synchronizer is free again; the failing test below checks the same
		// after a failure.
		assertFalse(synchronizer.isBusy());

		AtomicReference<String> result = new AtomicReference<>();
		SynchronizerJobListener<String> listener = new SynchronizerJobListener<>(job, "delivery.procToDeliv",
				(s, r) -> result.set(r));
		listener.done(done(job, status));
		assertTrue(listener.isDone());
		// For delivery.procToDeliv the result is the output folder plus the model's base name with
		// .deliv: dir/out/load.deliv.
		assertEquals(dir.resolve("out/load.deliv").toString(), result.get());

		// actions without a result hand on null
		SynchronizerJobListener<String> other = new SynchronizerJobListener<>(job, "package.full.create",
				(s, r) -> result.set(r));
		other.done(done(job, status));
		assertNull(result.get());
	}

	@Test
	void failedTaskHandsItsErrorAndNoResultToItsHandler() {
		AntTaskSynchronizer synchronizer = new AntTaskSynchronizer();
		// A null model URI and null initializer make the job fail, yet it must still release the
		// synchronizer.
		AntTaskSynchronizer.AntJob job = synchronizer.new AntJob(null, "delivery.procToDeliv", null, null);
		IStatus status = job.run(new NullProgressMonitor());
		assertFalse(status.isOK());
		assertFalse(synchronizer.isBusy());

		AtomicReference<IStatus> handed = new AtomicReference<>();
		// Starting at "none" proves the handler really set null, not that it was never called.
		AtomicReference<String> result = new AtomicReference<>("none");
		new SynchronizerJobListener<String>(job, "delivery.procToDeliv", (s, r) -> {
			handed.set(s);
			result.set(r);
		}).done(done(job, status));
		// The job's very status object is handed on, not a copy or a wrapper.
		assertSame(status, handed.get());
		assertNull(result.get());
	}

	@Test
	void synchronizerRuleConflictsOnlyWithItself() {
		AntTaskSynchronizer synchronizer = new AntTaskSynchronizer();
		// Conflicts are by identity, so two synchronizers never block each other; only jobs on the
		// same one run in turn.
		assertTrue(synchronizer.isConflicting(synchronizer));
		assertFalse(synchronizer.isConflicting(new AntTaskSynchronizer()));
		assertFalse(synchronizer.contains(new AntTaskSynchronizer()));
	}

	/**
	 * Writing the private field by reflection lets a stub synchronizer stand in without any
	 * service registry.
	 */
	private static XPathEvaluationService xPathService(IGenerationService.ITaskSynchronizer synchronizer)
			throws Exception {
		XPathEvaluationService service = new XPathEvaluationService();
		Field field = XPathEvaluationService.class.getDeclaredField("taskSynchronizer");
		field.setAccessible(true);
		field.set(service, synchronizer);
		return service;
	}

	@Test
	void xPathEvaluationPassesTheExpressionAndSetsRuntimeOptionsWhenTheTaskStarts() throws Exception {
		AtomicReference<IGenerationService.EnvironmentInitializer> seen = new AtomicReference<>();
		IGenerationService.ITaskSynchronizer synchronizer = new IGenerationService.ITaskSynchronizer() {
			@Override
			public boolean isBusy() {
				return false;
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T> void executeTask(String actionType, URI modelURI,
					IGenerationService.EnvironmentInitializer initializer, IGenerationService.ITaskDoneHandler<T> handler) {
				assertEquals("workspace.liteTransfo", actionType);
				seen.set(initializer);
				// Answering synchronously with "3" makes evaluate return at once with that value
				// as its result.
				handler.handleTaskDone(null, (T) "3");
			}
		};
		// Variables holds static properties shared by all tests, so it is cleared before checking
		// that nothing is set early.
		Variables.getProperties().clear();
		String result = xPathService(synchronizer).evaluate(URI.createFileURI("/m.md"), "count(//a)",
				ParameterBuilder.create(IXPathEvaluationService.Option.class, String.class)
						.set(IXPathEvaluationService.Option.EXPRESSION_SOURCE, "a count"));

		assertEquals("3", result);
		assertEquals(Map.of("xPathExpression", "count(//a)"), seen.get().getAntOptions());
		// The expression travels in the Ant options, but the expression source reaches Variables
		// only when initialize runs: empty before, set after.
		assertTrue(Variables.getProperties().isEmpty());
		seen.get().initialize();
		assertEquals("a count", Variables.getProperties().get("xPathExpressionSource"));
	}

	@Test
	void xPathEvaluationRefusesToWaitForABusySynchronizer() throws Exception {
		IGenerationService.ITaskSynchronizer busy = new IGenerationService.ITaskSynchronizer() {
			@Override
			public boolean isBusy() {
				return true;
			}

			@Override
			public <T> void executeTask(String actionType, URI modelURI,
					IGenerationService.EnvironmentInitializer initializer, IGenerationService.ITaskDoneHandler<T> handler) {
				throw new AssertionError("no task while busy");
			}
		};
		// A busy synchronizer makes evaluate throw at once; executeTask is never reached, as its
		// stub would fail the test.
		assertThrows(IGenerationService.SynchronizerBusyException.class,
				() -> xPathService(busy).evaluate(URI.createFileURI("/m.md"), "/", null));
	}
}
