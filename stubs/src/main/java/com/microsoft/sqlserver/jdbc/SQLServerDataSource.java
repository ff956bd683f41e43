/*
 * Stand-in for the SQL Server JDBC driver's data source and the SQL Server behind it, which
 * cannot be had here: hands on to an H2 server at serverName:portNumber, database databaseName,
 * in MODE=MSSQLServer (see com.renmeno.stubs.H2DataSource).
 */
package com.microsoft.sqlserver.jdbc;

import com.renmeno.stubs.H2DataSource;

public class SQLServerDataSource extends H2DataSource {
    public SQLServerDataSource() {
        super("MSSQLServer");
    }

    /** Server-side cursors ("cursor") are a fetch strategy only; H2 has one way, so it is ignored. */
    public void setSelectMethod(String selectMethod) {
    }
}
