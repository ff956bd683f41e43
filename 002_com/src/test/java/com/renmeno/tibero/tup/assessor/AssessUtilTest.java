/*
 * Checks two parts of AssessUtil. filterObject flags statements on the system objects shown here
 * (AQ$ and DR$ names, a CTXSYS.CONTEXT index) and passes an ordinary table. removeToken drops the
 * clauses listed for each object type while keeping the rest of the text as it stood.
 */
package com.renmeno.tibero.tup.assessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AssessUtilTest {
    @Test
    void filterObjectSkipsSystemObjects() {
        assertTrue(AssessUtil.filterObject("create table sys.aq$_queue (a number)"));
        assertTrue(AssessUtil.filterObject("DROP INDEX DR$DOC_IX"));
        assertTrue(AssessUtil.filterObject("CREATE INDEX DOC_IX ON DOCS(TXT)\nINDEXTYPE IS CTXSYS.CONTEXT"));
        assertFalse(AssessUtil.filterObject("CREATE TABLE ORDERS (ID NUMBER)"));
    }

    @Test
    void removeTokenStripsClausesByType() {
        // For a tablespace, BLOCKSIZE 8192 and the SEGMENT SPACE MANAGEMENT clause go, but the
        // newline between them stays.
        assertEquals("CREATE TABLESPACE TS DATAFILE 'ts.dbf' SIZE 10M\n",
                AssessUtil.removeToken(AssessObject.TABLESPACE,
                        "CREATE TABLESPACE TS DATAFILE 'ts.dbf' SIZE 10M BLOCKSIZE 8192\n SEGMENT SPACE MANAGEMENT AUTO"));
        // VISIBLE, SEGMENT CREATION IMMEDIATE and BASIC go; COMPRESS stays.
        assertEquals("CREATE TABLE T (A NUMBER, B AS (A+1) VIRTUAL) COMPRESS",
                AssessUtil.removeToken(AssessObject.TABLE,
                        "CREATE TABLE T (A NUMBER, B AS (A+1) VIRTUAL VISIBLE) SEGMENT CREATION IMMEDIATE COMPRESS BASIC"));
        // COMPUTE STATISTICS goes but the spaces around it stay, leaving two; the 2 after COMPRESS
        // goes as well.
        assertEquals("CREATE INDEX I ON T(A)  COMPRESS",
                AssessUtil.removeToken(AssessObject.INDEX, "CREATE INDEX I ON T(A) COMPUTE STATISTICS COMPRESS 2"));
        assertEquals("CREATE SEQUENCE S START WITH 1",
                AssessUtil.removeToken(AssessObject.SEQUENCE, "CREATE SEQUENCE S START WITH 1 NOPARTITION"));
        // EDITIONABLE is dropped from a view header.
        assertEquals("CREATE OR REPLACE VIEW V AS SELECT 1 FROM DUAL",
                AssessUtil.removeToken(AssessObject.VIEW, "CREATE OR REPLACE EDITIONABLE VIEW V AS SELECT 1 FROM DUAL"));
    }
}
