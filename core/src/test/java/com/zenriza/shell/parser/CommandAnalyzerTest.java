/*
 * Checks CommandAnalyzer.prepare, which reads a command line into the annotated fields of a
 * ShellCommand object. Each -word sets the field whose commutator matches it, and a quoted value
 * may hold spaces and backslash-escaped quotes. A boolean field acts as a flag and may take an
 * explicit value.
 */
package com.zenriza.shell.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CommandAnalyzerTest {

	@ShellCommand
	static class Patch {
		@ShellCommandParameter(commutator = "package")
		String packageLocation;
		@ShellCommandParameter(commutator = "patch")
		String patchLocation;
		/**
		 * The field name differs from its commutator, because matching goes by the commutator.
		 */
		@ShellCommandParameter(commutator = "verbose")
		boolean debug;
	}

	@Test
	void setsValuesQuotedValuesAndFlags() throws Exception {
		Patch p = new Patch();
		// A leading space is accepted, and the quoted value keeps its inner spaces and loses its
		// escapes.
		new CommandAnalyzer().prepare(p, " -package \"/tmp/my \\\"big\\\" app.pck\" -verbose -patch p.zip");
		assertEquals("/tmp/my \"big\" app.pck", p.packageLocation);
		assertEquals("p.zip", p.patchLocation);
		assertTrue(p.debug);

		// the shell keeps one command instance: what the next line leaves out is reset
		new CommandAnalyzer().prepare(p, "-verbose false -patch \"-x\"");
		// false after -verbose overrides the flag that the earlier line set.
		assertFalse(p.debug);
		assertNull(p.packageLocation);
		// A dash inside quotes is read as a value, not as a switch.
		assertEquals("-x", p.patchLocation);
	}

	@ParameterizedTest
	@ValueSource(strings = { "-unknown a", "-package", "-package -verbose", "a.pck", "-package \"a.pck",
			"-package a -package b", "-package \"a\"b", "-package a\"b\"" })
	void refusesMalformedLines(String line) {
		// Each line fails for its own reason: an unknown switch, a missing value, a value with no
		// switch, an unclosed quote, a repeated switch, or text glued to a quote.
		assertThrows(IllegalArgumentException.class, () -> new CommandAnalyzer().prepare(new Patch(), line));
	}

	@Test
	void refusesObjectsThatAreNoShellCommand() {
		assertThrows(IllegalArgumentException.class, () -> new CommandAnalyzer().prepare(new Object(), ""));
	}
}
