package com.renmeno.tibero.openjpa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {
    @Test
    void mainPrintsTheBanner() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is redirected only for the call and restored in finally, even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String banner = buf.toString();
        assertTrue(banner.startsWith("\n"));
        assertTrue(banner.endsWith(" OpenJPA Driver 4 Trunk (Rev.43977)\n\n"
                + "Example Corp. Copyright(C) 2001-2009. All rights reserved.\n" + System.lineSeparator()), banner);
    }
}
