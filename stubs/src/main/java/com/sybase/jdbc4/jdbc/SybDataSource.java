/*
 * Stand-in for the Sybase jConnect data source and the ASE / IQ server behind it, which cannot be
 * had here: hands on to an H2 server at serverName:portNumber, database databaseName. H2 has no
 * Sybase mode; MODE=MSSQLServer is the closest, since SQL Server's Transact-SQL grew out of
 * Sybase's (square-bracket names, TOP, + for string concatenation, IDENTITY).
 */
package com.sybase.jdbc4.jdbc;

import com.renmeno.stubs.H2DataSource;

public class SybDataSource extends H2DataSource {
    public SybDataSource() {
        super("MSSQLServer");
    }

    /** Server-side cursors for SELECT are a fetch strategy only; H2 has one way, so it is ignored. */
    public void setSELECT_OPENS_CURSOR(String selectOpensCursor) {
    }
}
