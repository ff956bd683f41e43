/*
 * Checks that OracleScanner.parse returns 1 when the script's last statement leaves a parenthesis
 * open, and that it records exactly one ParseError in the static errList. The semicolons, quotes
 * and parentheses inside comments, literals and the slash-ended procedure add no error. A second
 * parse of fresh input through setInput then returns 0 and leaves errList empty.
 */
package com.renmeno.tibero.tup.assessor.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class OracleScannerTest {
    @Test
    void scriptRecordsTheRefusedStatement() throws Exception {
        String script = "-- setup; don't stop here\n"
                + "CREATE TABLE T (A NUMBER);\n"
                + "CREATE TABLE AQ$_Q (A NUMBER;\n"
                + "INSERT INTO T VALUES (';');\n"
                + "SELECT 1 -- it's\nFROM DUAL;\n"
                + "SELECT 1 /* ( */ FROM DUAL;\n"
                + "CREATE OR REPLACE PROCEDURE P IS\n"
                + "BEGIN\n"
                + "  INSERT INTO T VALUES (2);\n"
                + "END;\n"
                + "/\n"
                + "  SELECT A FROM T WHERE A IN (1, 2;\n"
                + "/* end */";
        OracleScanner scanner = new OracleScanner();
        scanner.setInput(new StringReader(script), null);
        assertEquals(1, scanner.parse());
        scanner.close();
        assertEquals(1, OracleScanner.errList.size());
        ParseError err = OracleScanner.errList.get(0);
        assertEquals("{13:3:" + script.indexOf("SELECT A") + ":" + script.indexOf("2;\n/*") + ":2:false}",
                err.toString());

        scanner.setInput(new StringReader("SELECT 1 FROM DUAL"), null);
        assertEquals(0, scanner.parse());
        assertTrue(OracleScanner.errList.isEmpty());
    }
}
