/*
 * Checks the two model upgraders against files written into a JUnit temporary directory. Each test
 * writes the models, runs upgradeModels over their file URIs with a PrintWriter for the report,
 * then reads the files back. The MD test expects an older versioned namespace to be rewritten in
 * place, with the rest of the file kept exactly, and a current file left untouched. The map test
 * expects a version one namespace to become version two, and a missing input to raise IOException.
 */
package com.drarara.xdi.designer.core.services.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelUpgraderTest {

	@TempDir
	Path dir;

	/**
	 * Writes the content into the temporary directory and returns its file URI, which is the form
	 * upgradeModels takes.
	 */
	private URI write(String name, String content) throws IOException {
		return URI.createFileURI(Files.writeString(dir.resolve(name), content).toString());
	}

	private String read(String name) throws IOException {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void mdUpgraderRewritesAnOlderNamespaceAndLeavesACurrentFile() throws Exception {
		String old = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<md:MdNode xmlns:md=\"http://www.torrimex.com/md/1.0\" name=\"Ventes été\"><nodes name='T'/></md:MdNode>\n";
		String current = "<md:MdNode xmlns:md='http://www.torrimex.com/md' name='sales'/>";
		StringWriter out = new StringWriter();
		new MdModelUpgrader().upgradeModels(List.of(write("Old.md", old), write("New.md", current)), null,
				new PrintWriter(out), false);
		// Only the namespace segment may change: the XML declaration, the accented name and the
		// child element must come back unchanged.
		assertEquals(old.replace("/md/1.0", "/md"), read("Old.md"));
		assertEquals(current, read("New.md"));
		// The report holds one line per input file, whether the file was rewritten or left as it
		// was.
		assertEquals(2, out.toString().lines().count());
	}

	@Test
	void mapUpgraderRewritesVersionOneAndFailsOnAMissingFile() throws Exception {
		URI old = write("A.map", "<map:Map xmlns:map=\"http://www.zenriza.com/v1/map\" id=\"a\"/>");
		// Here the last flag is true, unlike in the MD test, and the rewrite is still expected.
		new MapModelUpgrader().upgradeModels(List.of(old), null, new PrintWriter(new StringWriter()), true);
		assertEquals("<map:Map xmlns:map=\"http://www.zenriza.com/v2/map\" id=\"a\"/>", read("A.map"));
		// This URI names a file that was never written, so the upgrade must fail with IOException.
		URI missing = URI.createFileURI(dir.resolve("Missing.map").toString());
		assertThrows(IOException.class, () -> new MapModelUpgrader().upgradeModels(List.of(missing), null,
				new PrintWriter(new StringWriter()), false));
	}
}
