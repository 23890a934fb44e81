/*
 * Tests reach the patch command's private parts by reflection: the unzip method, the handler inner
 * classes and the parserFactory field are looked up by name, so renaming any of them breaks these
 * tests when they run, not when they compile. Each test builds small zip archives in the temporary
 * folder, every entry holding a one-element XML document, and extracts them into an "out" folder
 * beneath it. Results are checked twice: the lists the command returns, and the files actually
 * present on disk afterwards.
 */
package com.zenriza.ui.build.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The package reading of the patch command: which entries of a package or a patch are extracted
 * and where, and the ids read from deliveries and models.
 */
class PatchPackageShellCommandTest {

	/**
	 * A fresh temporary folder per test, so archives and extracted files of one test never reach
	 * another.
	 */
	@TempDir
	Path dir;

	private final PatchPackageShellCommand command = new PatchPackageShellCommand();

	@BeforeEach
	void activate() throws Exception {
		// Every test calls activate first and only then uses the command, so each test sees the
		// command as activate leaves it.
		command.activate();
	}

	@Test
	void aLineThatFailsToParseIsAnsweredOnTheOutput() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bare word "patch" fails to parse; the error is expected on the first stream, the
		// output, while the second stream is discarded.
		command.execute("patch", new PrintStream(out), new PrintStream(new ByteArrayOutputStream()));
		assertTrue(out.toString().startsWith("ERROR - Command Parsing - "), out.toString());
	}

	/**
	 * Each entry's content names the entry as its id, so whichever entry a handler parses, it
	 * finds a well-formed root element with an id.
	 */
	private File zip(String name, String... entries) throws Exception {
		File file = dir.resolve(name).toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(("<m id=\"" + entry + "\"/>").getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	/**
	 * The cause of InvocationTargetException is rethrown so that assertThrows sees the command's
	 * own exception and its message.
	 */
	private PatchPackageShellCommand.UnzipResult unzip(File archive, boolean isPatch) throws Exception {
		Method unzip = PatchPackageShellCommand.class.getDeclaredMethod("unzip", String.class, File.class,
				boolean.class);
		unzip.setAccessible(true);
		try {
			return (PatchPackageShellCommand.UnzipResult) unzip.invoke(command, dir.resolve("out").toString(),
					archive, isPatch);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	@Test
	void packageGivesItsDeliveriesAndSourcesAtTheProjectRoot() throws Exception {
		// The package mixes a delivery at the root, a model and a text file under the internal
		// source folder, a documentation page and an unrelated root file.
		PatchPackageShellCommand.UnzipResult res = unzip(zip("app.pck", "load.deliv",
				"___internal___/__src/P/flows/load.proc", "___internal___/__src/P/flows/notes.txt",
				"___internal___/doc/load/index.html", "other.txt"), false);

		assertEquals(List.of("load.deliv"), res.delivRelativePaths);
		assertEquals(List.of("P/flows/load.proc"), res.resourcesRelativePaths);
		assertTrue(res.containsDocumentation);
		// Sources lose their internal prefix: ___internal___/__src/P/flows/load.proc is written to
		// out/P/flows/load.proc and listed as P/flows/load.proc.
		assertTrue(Files.isRegularFile(dir.resolve("out/load.deliv")));
		assertTrue(Files.isRegularFile(dir.resolve("out/P/flows/load.proc")));
		// The text file beside the model is neither listed nor extracted, and no ___internal___
		// folder is recreated; the documentation entry only sets containsDocumentation.
		assertFalse(Files.exists(dir.resolve("out/P/flows/notes.txt")));
		assertFalse(Files.exists(dir.resolve("out/___internal___")));
	}

	@Test
	void patchGivesOnlyItsModelsUnderThePatchPrefix() throws Exception {
		PatchPackageShellCommand.UnzipResult res = unzip(zip("fix.zip", "P/flows/load.proc", "P/a.map",
				"load.deliv", "readme.txt"), true);

		// Patch models sit at the archive root and are extracted where they are, but listed with
		// the __patch/ prefix in archive order; the .deliv and .txt entries are ignored.
		assertEquals(List.of("__patch/P/flows/load.proc", "__patch/P/a.map"), res.resourcesRelativePaths);
		assertTrue(res.delivRelativePaths.isEmpty());
		assertTrue(Files.isRegularFile(dir.resolve("out/P/flows/load.proc")));
		assertFalse(Files.exists(dir.resolve("out/load.deliv")));
	}

	@Test
	void refusesPackagesWithoutSourcesAndEntriesOutsideTheFolder() throws Exception {
		// A package holding a delivery but nothing under the source folder is refused.
		Exception noSources = assertThrows(Exception.class, () -> unzip(zip("bare.pck", "load.deliv"), false));
		assertTrue(noSources.getMessage().contains("does not contains its sources"), noSources.getMessage());

		// out/../evil.proc would resolve to dir/evil.proc; the entry is refused and that file must
		// not exist afterwards.
		Exception outside = assertThrows(Exception.class, () -> unzip(zip("evil.zip", "../evil.proc"), true));
		assertTrue(outside.getMessage().contains("outside of the target folder"), outside.getMessage());
		assertFalse(Files.exists(dir.resolve("evil.proc")));
	}

	/**
	 * Handlers are inner classes, so their constructor takes the enclosing command; the command's
	 * own parser factory is used so that namespaces and prefixes are handled as in the command.
	 */
	private Object parse(String handlerName, String xml) throws Exception {
		Class<?> type = Class.forName(PatchPackageShellCommand.class.getName() + "$" + handlerName);
		Constructor<?> constructor = type.getDeclaredConstructor(PatchPackageShellCommand.class);
		constructor.setAccessible(true);
		Object handler = constructor.newInstance(command);
		java.lang.reflect.Field factory = PatchPackageShellCommand.class.getDeclaredField("parserFactory");
		factory.setAccessible(true);
		XMLReader reader = ((javax.xml.parsers.SAXParserFactory) factory.get(command)).newSAXParser()
				.getXMLReader();
		reader.setContentHandler((ContentHandler) handler);
		try {
			reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		} catch (PatchPackageShellCommand.ProcessedException e) {
			// the handler stops the parse once it has read what it wants
		}
		return handler;
	}

	private static String field(Object handler, String name) throws Exception {
		java.lang.reflect.Field f = handler.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(handler);
	}

	@Test
	void deliveryReaderTakesTheIdsOfTheDelivDeliveryElementOnly() throws Exception {
		// The delivery handler maps the attributes processId, configurationCode and packageId to
		// its fields processId, conf and packageId.
		Object delivery = parse("DeliveryIdExtractorHandler",
				"<deliv:delivery xmlns:deliv=\"http://www.drarara.com/xdi/delivery\" processId=\"p-42\""
						+ " configurationCode=\"PROD\" packageId=\"pk-1\"><deliv:step/></deliv:delivery>");
		assertEquals("p-42", field(delivery, "processId"));
		assertEquals("PROD", field(delivery, "conf"));
		assertEquals("pk-1", field(delivery, "packageId"));

		// Same namespace under another prefix gives no match, so the handler goes by the prefixed
		// name deliv:delivery, not by the namespace.
		Object otherPrefix = parse("DeliveryIdExtractorHandler",
				"<d:delivery xmlns:d=\"http://www.drarara.com/xdi/delivery\" processId=\"p-42\"/>");
		assertNull(field(otherPrefix, "processId"));

		// The model handler keeps the root element's id, "root", and ignores the nested "child".
		Object model = parse("IdExtractorHandler",
				"<proc:ActionProcess xmlns:proc=\"urn:p\" id=\"root\"><action id=\"child\"/></proc:ActionProcess>");
		assertEquals("root", field(model, "modelId"));
	}
}
