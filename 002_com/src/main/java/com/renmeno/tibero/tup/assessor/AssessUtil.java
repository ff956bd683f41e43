/*
 * Text helpers over SQL statement strings. filterObject tells whether a statement creates, alters
 * or drops AQ$ or DR$ tables or indexes, or creates a CTXSYS.CONTEXT index. removeToken strips
 * storage and edition clauses from DDL, chosen by an AssessObject type code.
 */
package com.renmeno.tibero.tup.assessor;

public class AssessUtil {
    public static boolean filterObject(String stmt) {
        // newlines are swapped for <br> so that ".*" can span the whole statement
        stmt = stmt.replaceAll("\\n", "<br>");

        // The whole upper-cased statement must match one alternative, and AQ$ or DR$ counts only
        // after whitespace, a double quote or a dot, e.g. CREATE TABLE SCOTT.AQ$Q1 (...) matches.
        String regex = "(\\s*)((CREATE|ALTER|DROP) TABLE)(.*)((\\s+)|(\")|(\\.))AQ\\$(.*)|"
                + "(\\s*)(((CREATE|ALTER|DROP) (TABLE|INDEX)))(.*)((\\s+)|(\")|(\\.))DR\\$(.*)|"
                + "(\\s*)(CREATE INDEX)(.*)(INDEXTYPE IS CTXSYS.CONTEXT)(.*)";

        return stmt.toUpperCase().matches(regex);
    }

    public static String removeToken(int type, String stmt) {
        switch (type) {
        case AssessObject.TABLESPACE:
            // Newlines become <br> so that .* in the DEFAULT and RESIZE patterns can run across
            // lines, and they are restored afterwards. These patterns are case-sensitive, so only
            // upper-case keywords are removed.
            stmt = stmt.replaceAll("\\n", "<br>");
            String regex = "\\s+BLOCKSIZE [0-9]+|\\s+DEFAULT.*NOCOMPRESS|\\s+SEGMENT SPACE MANAGEMENT (AUTO|MANUAL)|\\s+ALTER DATABASE DATAFILE.*RESIZE [0-9]+";
            stmt = stmt.replaceAll(regex, "");
            return stmt.replaceAll("<br>", "\n");

        // Removes each EDITIONABLE or NONEDITIONABLE keyword together with the whitespace before
        // it.
        case AssessObject.TRIGGER:
        case AssessObject.SYNONYM:
        case AssessObject.PKG_SPEC:
        case AssessObject.PKG_BODY:
        case AssessObject.PROCEDURE:
        case AssessObject.FUNCTION:
        case AssessObject.TYPE_SPEC:
        case AssessObject.TYPE_BODY:
        case AssessObject.VIEW:
            regex = "\\s+(NONEDITIONABLE|EDITIONABLE)";
            return stmt.replaceAll(regex, "");

        case AssessObject.TABLE:
        {
            stmt = stmt.replaceAll("\\n", "<br>");
            regex = "\\s+COMPUTE STATISTICS"
            + "|\\s+[A-Z_]*FLASH_CACHE D[A-Z]+"
            + "|\\s+SEGMENT CREATION [A-Z]+"
            + "|\\s+RETENTION[A-Z]*"
            + "|\\s+(OPAQUE|LOB|XMLTYPE).*STORE AS.*\\(.*\\)"
            + "|\\s+USAGE QUEUE"
            + "|\\s+(ALLOW|DISALLOW)\\s+(NONSCHEMA|ANYSCHEMA)";
            stmt = stmt.replaceAll(regex, "");
            // This runs after the removals: VIRTUAL VISIBLE becomes VIRTUAL, and COMPRESS BASIC or
            // COMPRESS 3 becomes plain COMPRESS.
            stmt = stmt.replaceAll("VIRTUAL\\s+VISIBLE", "VIRTUAL");
            stmt = stmt.replaceAll("COMPRESS\\s+(BASIC|[0-9]+)", "COMPRESS");
            return stmt.replaceAll("<br>", "\n");
        }

        case AssessObject.INDEX:
            regex = "(COMPUTE STATISTICS)"
                + "|([A-Z_]*FLASH_CACHE D[A-Z]+)"
                + "|(SEGMENT CREATION [A-Z]+)"
                + "|(RETENTION)";
            stmt = stmt.replaceAll(regex, "");
            stmt = stmt.replaceAll("COMPRESS\\s+(BASIC|[0-9]+)", "COMPRESS");
            return stmt.replaceAll("<br>", "\n");

        case AssessObject.SEQUENCE:
        case AssessObject.MVIEW:
            // The two USING clauses are removed as a pair, with any whitespace or newlines between
            // them.
            regex = "USING DEFAULT LOCAL ROLLBACK SEGMENT((\\s)|(\\n))*USING ENFORCED CONSTRAINTS"
                + "|([A-Z_]*FLASH_CACHE D[A-Z]+)"
                + "|\\s+NOPARTITION";
            return stmt.replaceAll(regex, "");
        }

        // Any other type code returns the statement unchanged.
        return stmt;
    }
}
