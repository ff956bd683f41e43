/*
 * Static DDL, DML and PSM parsers from the native tbparser library, loaded at class
 * initialization; a failed load is only printed, so later calls throw UnsatisfiedLinkError.
 */
package com.renmeno.tibero.tup.assessor.parser;

public class NativeSQLParser{
    static {
        try{
            System.loadLibrary("tbparser");
        }catch (Throwable t){
            t.printStackTrace();
            System.out.println("ERROR OCCURRED!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    public static native int parseDDL(String query, Object objList);
    public static native int parseDML(String query, Object objList);
    public static native int parsePSM(String query, Object objList);
}
