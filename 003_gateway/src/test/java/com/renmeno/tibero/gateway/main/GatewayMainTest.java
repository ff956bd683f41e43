/*
 * Runs the two command-line entry points and checks the text they print: the -about help with
 * usage lines, and the version banner.
 */
package com.renmeno.tibero.gateway.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class GatewayMainTest {

	/**
	 * Swaps System.out for a buffer while main runs and restores it in finally, so a failing main
	 * cannot leave later tests printing into the buffer; returns what was printed.
	 */
	private static String run(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	void aboutPrintsVersionAndUsage() {
		String text = run(() -> GatewayMain.main(new String[] { "-about" }));
		assertTrue(text.startsWith("Renmeno Java Gateway (JGW) 1.0.0\n"), text);
		assertTrue(text.contains("Usage: GateWayMain [PARAMETER1=VALUE]"), text);
		assertTrue(text.contains("CONFIG    Config File path and name"), text);
	}

	@Test
	void versionPrintsBannerWithoutUnsetBuildFields() {
		String text = run(() -> GatewayVersion.main(new String[0]));
		assertTrue(text.startsWith("Renmeno Java Gateway (JGW) 1.0    (Rev.0)\n\nCopyright"), text);
		// Build fields that were never set must not show up at all, neither as UNKNOWN nor as a
		// Patch files line.
		assertTrue(!text.contains("UNKNOWN") && !text.contains("Patch files"), text);
	}
}
