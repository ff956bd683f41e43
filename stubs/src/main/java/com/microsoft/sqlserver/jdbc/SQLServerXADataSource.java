/*
 * Stand-in for the SQL Server JDBC driver's XA data source (no SQL Server can be had here): XA
 * connections from an H2 server in MODE=MSSQLServer, set up as in SQLServerDataSource.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.SQLException;

import javax.sql.XAConnection;

public class SQLServerXADataSource extends SQLServerDataSource {
    public XAConnection getXAConnection() throws SQLException {
        return h2().getXAConnection();
    }
}
