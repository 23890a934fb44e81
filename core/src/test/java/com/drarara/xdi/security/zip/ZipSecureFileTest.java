/*
 * Builds a package with a short text entry and a one mebibyte entry of zeros, then reads both
 * through ZipSecureFile. The text comes back intact, while reading the zeros fails with an
 * IOException that carries the expected wording.
 */
package com.drarara.xdi.security.zip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipSecureFileTest {

	@TempDir
	Path dir;

	@Test
	void refusesEntriesExpandingPastTheRatio() throws Exception {
		byte[] text = "<process id=\"p\"/>".getBytes(StandardCharsets.UTF_8);
		Path zip = dir.resolve("a.pck");
		try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("small.proc"));
			z.write(text);
			z.putNextEntry(new ZipEntry("bomb.bin"));
			// Zero bytes deflate to a tiny fraction of their size, so this entry's expansion ratio
			// is far past the limit.
			z.write(new byte[1024 * 1024]);
		}
		try (ZipSecureFile file = new ZipSecureFile(zip.toFile())) {
			try (InputStream in = file.getInputStream(file.getEntry("small.proc"))) {
				// The small entry stays under the ratio limit and its bytes read back unchanged.
				assertArrayEquals(text, in.readAllBytes());
			}
			try (InputStream in = file.getInputStream(file.getEntry("bomb.bin"))) {
				// The refusal comes while reading, not at getEntry or getInputStream, so the
				// failure is expected from readAllBytes.
				IOException e = assertThrows(IOException.class, in::readAllBytes);
				assertTrue(e.getMessage().contains("zip bomb"), e.getMessage());
			}
		}
	}
}
