package com.drarara.xdi.designer.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.services.IGenerationService.EnvironmentInitializer;
import com.drarara.xdi.security.zip.ZipSecureFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * Runs each target of the generation build file through ExecuteAnt on a small process model.
 */
class ExecuteAntTest {

	private static final String MODEL = "<process id=\"p-42\" description=\"Loads customers\">"
			+ "<parameter name=\"day\" value=\"2024-01-01\"/>"
			+ "<step id=\"s1\" name=\"extract\"/><step id=\"s2\" name=\"load\"/></process>";

	@TempDir
	Path dir;

	private File model;

	@BeforeEach
	void writeModel() throws Exception {
		Files.createDirectories(dir.resolve("flows"));
		model = Files.writeString(dir.resolve("flows/load.proc"), MODEL).toFile();
	}

	private Map<String, Object> run(ExecuteAnt ant, String target, Map<String, String> options) {
		Map<String, String> all = new HashMap<>(options);
		all.put("generation.work.folder", dir.resolve("work").toString());
		IStatus status = ant.run(target, EnvironmentInitializer.of(all, null), null);
		assertTrue(status.isOK(), status::getMessage);
		return ant.getProjectProperties();
	}

	private Map<String, Object> run(String target, Map<String, String> options) {
		return run(new ExecuteAnt(URI.createFileURI(model.getPath())), target, options);
	}

	@Test
	void deliveryHoldsProcessIdParametersAndSteps() throws Exception {
		Map<String, Object> props = run("delivery.procToDeliv",
				Map.of(AntProperties.DELIVERY_BUILD_OUTPUT_FOLDER.getPropertyName(), dir.resolve("out").toString()));
		File deliv = new File((String) props.get(AntProperties.DELIVERY_FILE.getPropertyName()));
		assertEquals(dir.resolve("out/load.deliv").toFile(), deliv);

		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element root = f.newDocumentBuilder().parse(deliv).getDocumentElement();
		assertEquals("deliv:delivery", root.getTagName());
		assertEquals("p-42", root.getAttribute("processId"));
		assertEquals("load", root.getAttribute("deliveryId"));
		assertEquals(1, root.getElementsByTagName("deliv:parameter").getLength());
		assertEquals("load", ((Element) root.getElementsByTagName("deliv:step").item(1)).getAttribute("name"));
	}

	@Test
	void documentationIsAnIndexPage() throws Exception {
		Map<String, Object> props = run("documentation.procToHtml", Collections.emptyMap());
		Path folder = Path.of((String) props.get(AntProperties.DOCUMENTATION_OUTPUT_FOLDER.getPropertyName()));
		String html = Files.readString(folder.resolve("index.html"));
		assertTrue(html.contains("p-42") && html.contains("extract"), html);
	}

	@Test
	void deliveryAsText() {
		Map<String, Object> props = run("compare.delivery.to.text", Collections.emptyMap());
		String text = (String) props.get("delivery.text");
		assertTrue(text.contains("process p-42") && text.contains("step 2 step load"), text);
	}

	@Test
	void xPathResultJoinsNodesByLines() {
		Map<String, Object> props = run("workspace.liteTransfo",
				Map.of("xPathExpression", "string-join(//step/@name,codepoints-to-string(10))"));
		assertEquals("extract\nload", props.get("xPathResult"));
		assertEquals("2", run("workspace.liteTransfo", Map.of("xPathExpression", "count(//step)")).get("xPathResult"));
		// a relative expression of the expression view, from each node of its path
		assertEquals("s1=extract\ns2=load", run("workspace.liteTransfo", Map.of("xPathExpression",
				"string-join(/*/step/(concat(@id,'=',@name)),codepoints-to-string(10))")).get("xPathResult"));
	}

	@Test
	void failuresGiveAnErrorStatus() {
		ExecuteAnt ant = new ExecuteAnt(URI.createFileURI(model.getPath()));
		assertFalse(ant.run("workspace.liteTransfo", EnvironmentInitializer.of(Map.of("xPathExpression", "//["), null),
				null).isOK());
		assertFalse(new ExecuteAnt(null).run("delivery.procToDeliv", null, null).isOK());
	}

	@Test
	void packageHoldsDeliveriesSourcesAndDocumentation() throws Exception {
		run("package.full.create", Collections.emptyMap());
		assertEquals(List.of("___internal___/__src/flows/load.proc", "load.deliv"),
				entries(dir.resolve("flows/load.pck")));

		run("package.full.create.doc", Collections.emptyMap());
		assertTrue(entries(dir.resolve("flows/load.pck")).contains("___internal___/doc/load/index.html"));
	}

	@Test
	void multiProcessPackage() throws Exception {
		File other = Files.writeString(dir.resolve("flows/other.proc"), MODEL.replace("p-42", "p-43")).toFile();
		Map<String, String> options = new HashMap<>();
		options.put(AntProperties.PACKAGE_PROCESS_PATHS.getPropertyName(),
				model.getPath() + "|/P/flows/load.proc;" + other.getPath() + "|/P/flows/other.proc;");
		options.put(AntProperties.PACKAGE_OUTPUT_FOLDER.getPropertyName(), dir.resolve("pck").toString());
		options.put(AntProperties.PACKAGE_OUTPUT_NAME.getPropertyName(), "app.pck");
		options.put(AntProperties.PACKAGE_OUTPUT_CONF_NAME.getPropertyName(), "app");
		options.put(AntProperties.PACKAGE_ID.getPropertyName(), "pk-1");
		options.put(AntProperties.PACKAGE_GENERATE_DOCUMENTATION.getPropertyName(), "false");
		run(new ExecuteAnt(null), "package.multiProc", options);

		Path pck = dir.resolve("pck/app.pck");
		assertEquals(List.of("___internal___/__src/P/flows/load.proc", "___internal___/__src/P/flows/other.proc",
				"load.deliv", "other.deliv"), entries(pck));
		try (ZipSecureFile zip = new ZipSecureFile(pck.toFile())) {
			String deliv = new String(zip.getInputStream(zip.getEntry("other.deliv")).readAllBytes(),
					StandardCharsets.UTF_8);
			assertTrue(deliv.contains("packageId=\"pk-1\"") && deliv.contains("processId=\"p-43\""), deliv);
		}
	}

	private static List<String> entries(Path zipFile) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipSecureFile zip = new ZipSecureFile(zipFile.toFile())) {
			zip.getEntries().asIterator().forEachRemaining(e -> {
				if (!e.isDirectory()) {
					names.add(e.getName());
				}
			});
		}
		Collections.sort(names);
		return names;
	}
}
