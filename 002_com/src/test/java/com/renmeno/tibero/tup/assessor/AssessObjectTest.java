/*
 * Checks AssessObject's lookups. getName gives an object's display name, and getType finds a type
 * from its name regardless of case, giving MAX for unknown names and for null. getFirstType gives
 * a category's first type code, and returns a plain type code such as TABLE unchanged.
 */
package com.renmeno.tibero.tup.assessor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AssessObjectTest {
    @Test
    void namesAndTypes() {
        assertEquals("MATERIALIZED VIEW", AssessObject.getName(AssessObject.MVIEW));
        assertEquals("SYSTEM GENERATED", AssessObject.getName(AssessObject.IGNORED));
        assertEquals(AssessObject.PKG_BODY, AssessObject.getType("package body"));
        assertEquals(AssessObject.MAX, AssessObject.getType("NOTHING"));
        assertEquals(AssessObject.MAX, AssessObject.getType(null));
    }

    @Test
    void firstTypeOfEachCategory() {
        assertEquals(AssessObject.USER, AssessObject.getFirstType(AssessObject.DDL));
        assertEquals(AssessObject.INSERT, AssessObject.getFirstType(AssessObject.DML));
        assertEquals(AssessObject.SELECT, AssessObject.getFirstType(AssessObject.QUERY));
        assertEquals(AssessObject.CALL, AssessObject.getFirstType(AssessObject.PSM));
        assertEquals(AssessObject.OCI, AssessObject.getFirstType(AssessObject.API));
        assertEquals(AssessObject.IGNORED, AssessObject.getFirstType(AssessObject.OTHERS));
        assertEquals(AssessObject.TABLE, AssessObject.getFirstType(AssessObject.TABLE));
    }
}
