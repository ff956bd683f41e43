/*
 * Numbers the kinds of SQL objects and statements the assessor classifies, and maps them to
 * display names. Type codes run on from 0, and each category code (DDL, DML, QUERY, PSM, API,
 * OTHERS) is one past its group's last member, so it equals the first member of the next group.
 * getFirstType returns a category's lower bound, so the category's members are the half-open range
 * [getFirstType(c), c). NAMES uses the same codes as indices, so getName and getType convert
 * between the two.
 */
package com.renmeno.tibero.tup.assessor;

public class AssessObject {
    public static final int USER            = 0,       TABLESPACE      = USER+1;

    public static final int TABLE           = TABLESPACE+1,  INDEX      = TABLE+1,
                            INDEXTYPE       = INDEX+1,       VIEW       = INDEXTYPE+1,
                            SEQUENCE        = VIEW+1,        MVIEW      = SEQUENCE+1,
                            MVIEW_LOG       = MVIEW+1,       SYNONYM    = MVIEW_LOG+1,
                            ROLE            = SYNONYM+1,     DBLINK     = ROLE+1,
                            TRIGGER         = DBLINK+1,      FUNCTION   = TRIGGER+1,
                            PROCEDURE       = FUNCTION+1,    PKG_SPEC   = PROCEDURE+1,
                            PKG_BODY        = PKG_SPEC+1,    TYPE_SPEC  = PKG_BODY+1,
                            TYPE_BODY       = TYPE_SPEC+1,   JAVA_SRC   = TYPE_BODY+1,
                            DIRECTORY       = JAVA_SRC+1,    LIBRARY    = DIRECTORY+1,
                            CONTEXT         = LIBRARY+1,     PROFILE    = CONTEXT+1,
                            OPERATOR        = PROFILE+1,     RESOURCE   = OPERATOR+1,
                            OUTLINE         = RESOURCE+1,    ASSOCIATION= OUTLINE+1,
                            CLUSTER         = ASSOCIATION+1, DIMENSION  = CLUSTER+1;

    /**
     * These follow DIMENSION (29), so ALTER_SESSION is 30 and the DDL category ends at 37; DDL
     * members span 0..36.
     */
    public static final int ALTER_SESSION   = DIMENSION+1, ALTER_SYSTEM  = ALTER_SESSION+1,
                            GRANT           = ALTER_SYSTEM+1, REVOKE     = GRANT+1,
                            LOCK            = REVOKE+1,       AUDIT      = LOCK+1,
                            COMMENT         = AUDIT+1,        DDL        = COMMENT+1;

    /**
     * INSERT reuses DDL's value (37); SELECT, CALL and OCI likewise start at the previous category
     * code.
     */
    public static final int INSERT          = DDL,       UPDATE = INSERT+1,
                            DELETE          = UPDATE+1,  MERGE  = DELETE+1,
                            DML             = MERGE+1;

    public static final int SELECT          = DML,       WITH   = SELECT+1,
                            QUERY           = WITH+1;

    public static final int CALL            = QUERY,         ANON_BLK    = CALL+1,
                            PSM             = ANON_BLK+1;

    public static final int OCI             = PSM,           ODPNET      = OCI+1;

    /**
     * API and IGNORED share 47, so the OCI/ODPNET group ends at API and the OTHERS group holds
     * only IGNORED; OTHERS is 48 and MAX is 49.
     */
    public static final int API             = ODPNET+1,      IGNORED     = API;

    public static final int OTHERS          = IGNORED+1,     MAX         = OTHERS+1;

    /**
     * Entry i names type code i; the 48 entries cover 0..47, USER through IGNORED, so a category
     * code reads as its next group's first name, e.g. getName(DDL) gives INSERT.
     */
    private static final String[] NAMES = {"USER",          "TABLESPACE",   "TABLE",                "INDEX",
                                            "INDEXTYPE",    "VIEW",         "SEQUENCE",             "MATERIALIZED VIEW",
                                            "MATERIALIZED VIEW LOG",        "SYNONYM",              "ROLE",
                                            "DATABASE LINK",                "TRIGGER",              "FUNCTION",
                                            "PROCEDURE",    "PACKAGE",      "PACKAGE BODY",         "TYPE",
                                            "TYPE BODY",    "JAVA SOURCE",  "DIRECTORY",            "LIBRARY",
                                            "CONTEXT",      "PROFILE",      "OPERATOR",             "RESOURCE",
                                            "OUTLINE",      "ASSOCIATION",  "CLUSTER",              "DIMENSION",

                                            "ALTER SESSION","ALTER SYSTEM", "GRANT",                "REVOKE",
                                            "LOCK",         "AUDIT",        "COMMENT",              "INSERT",
                                            "UPDATE",       "DELETE",       "MERGE",                "SELECT",
                                            "WITH",         "CALL",         "ANONYMOUS BLOCK",      "OCI",
                                            "ODP.NET",      "SYSTEM GENERATED"};

    /**
     * Throws ArrayIndexOutOfBoundsException for codes outside 0..47, which includes OTHERS and
     * MAX.
     */
    public static String getName(int type) {
        return NAMES[type];
    }

    /**
     * A case-insensitive linear search that returns the first matching code, e.g. "package body"
     * gives 16 (PKG_BODY); an unknown or null name gives MAX.
     */
    public static int getType(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }

        return MAX;
    }

    /**
     * Example: DML (41) returns DDL (37), so DML's members are 37..40, INSERT through MERGE.
     */
    public static int getFirstType(int category) {
        switch (category) {
        case DDL:
            return 0;

        case DML:
            return DDL;

        case QUERY:
            return DML;

        case PSM:
            return QUERY;

        case API:
            return PSM;

        case OTHERS:
            return IGNORED;

        default:
            break;
        }

        // A code that is not a category comes back unchanged.
        return category;
    }
}
