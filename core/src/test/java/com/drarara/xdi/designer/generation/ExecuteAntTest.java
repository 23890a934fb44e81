/*
 * Runs ExecuteAnt targets against a small process model, which is written to a fresh flows folder
 * before each test. The run helper adds a work folder to the options, wraps them with
 * EnvironmentInitializer, asserts an OK status and returns the Ant project properties, from which
 * the tests read generated paths. The error test calls run directly so that it can see non-OK
 * statuses. The package test opens the built archive with ZipSecureFile to list its entries.
 */
package com.drarara.xdi.designer.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.services.IGenerationService.EnvironmentInitializer;
import com.drarara.xdi.security.zip.ZipSecureFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ExecuteAnt over the generation build file: the result properties of a run, the error status of a
 * failing target, and the package the Package launch builds.
 */
class ExecuteAntTest {

	/**
	 * The model is a process with one parameter and two steps; the package test reuses it with
	 * only the id changed.
	 */
	private static final String MODEL = "<process id=\"p-42\" description=\"Loads customers\">"
			+ "<parameter name=\"day\" value=\"2024-01-01\"/>"
			+ "<step id=\"s1\" name=\"extract\"/><step id=\"s2\" name=\"load\"/></process>";

	@TempDir
	Path dir;

	private File model;

	@BeforeEach
	void writeModel() throws Exception {
		Files.createDirectories(dir.resolve("flows"));
		// The model is written before each test, so every test gets its own copy in its own
		// temporary directory.
		model = Files.writeString(dir.resolve("flows/load.proc"), MODEL).toFile();
	}

	private Map<String, Object> run(ExecuteAnt ant, String target, Map<String, String> options) {
		// The options are copied, because callers often pass an immutable Map.of and the work
		// folder still has to be added.
		Map<String, String> all = new HashMap<>(options);
		all.put("generation.work.folder", dir.resolve("work").toString());
		IStatus status = ant.run(target, EnvironmentInitializer.of(all, null), null);
		// The message supplier puts the Ant status message into the failure report.
		assertTrue(status.isOK(), status::getMessage);
		return ant.getProjectProperties();
	}

	@Test
	void deliveryRunGivesTheDeliveryFileInItsProperties() {
		Map<String, Object> props = run(new ExecuteAnt(URI.createFileURI(model.getPath())), "delivery.procToDeliv",
				Map.of(AntProperties.DELIVERY_BUILD_OUTPUT_FOLDER.getPropertyName(), dir.resolve("out").toString()));
		File deliv = new File((String) props.get(AntProperties.DELIVERY_FILE.getPropertyName()));
		// The delivery file takes the model's base name, load, with the deliv extension, inside
		// the output folder given by the option.
		assertEquals(dir.resolve("out/load.deliv").toFile(), deliv);
		assertTrue(deliv.isFile());
	}

	@Test
	void failuresGiveAnErrorStatus() {
		ExecuteAnt ant = new ExecuteAnt(URI.createFileURI(model.getPath()));
		// The XPath option //[ is not a valid expression, so the target must return a non-OK
		// status.
		assertFalse(ant.run("workspace.liteTransfo", EnvironmentInitializer.of(Map.of("xPathExpression", "//["), null),
				null).isOK());
		// With no model URI and no environment, the run also ends in an error status.
		assertFalse(new ExecuteAnt(null).run("delivery.procToDeliv", null, null).isOK());
	}

	@Test
	void packageHoldsADeliveryForEachProcess() throws Exception {
		File other = Files.writeString(dir.resolve("flows/other.proc"), MODEL.replace("p-42", "p-43")).toFile();
		Map<String, String> options = new HashMap<>();
		// Each entry is a file path and a project path separated by a bar, and each entry ends
		// with a semicolon.
		options.put(AntProperties.PACKAGE_PROCESS_PATHS.getPropertyName(),
				model.getPath() + "|/P/flows/load.proc;" + other.getPath() + "|/P/flows/other.proc;");
		options.put(AntProperties.PACKAGE_OUTPUT_FOLDER.getPropertyName(), dir.resolve("pck").toString());
		options.put(AntProperties.PACKAGE_OUTPUT_NAME.getPropertyName(), "app.pck");
		options.put(AntProperties.PACKAGE_OUTPUT_CONF_NAME.getPropertyName(), "app");
		run(new ExecuteAnt(null), "package.multiProc", options);

		List<String> names = new ArrayList<>();
		try (ZipSecureFile zip = new ZipSecureFile(dir.resolve("pck/app.pck").toFile())) {
			zip.getEntries().asIterator().forEachRemaining(e -> names.add(e.getName()));
		}
		// containsAll lets the archive hold other entries besides the two deliveries.
		assertTrue(names.containsAll(List.of("load.deliv", "other.deliv")), names::toString);
	}
}
