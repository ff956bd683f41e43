/*
 * Shared part of the data source stand-ins for drivers that cannot be had here (SQL Server:
 * com.microsoft.sqlserver.jdbc; Sybase ASE and IQ: com.sybase.jdbc4.jdbc). It keeps the login and
 * address set on it and hands on to an H2 server at serverName:portNumber, database databaseName,
 * in the H2 compatibility mode the subclass names.
 */
package com.renmeno.stubs;

import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcDataSource;

public abstract class H2DataSource {
    private final JdbcDataSource ds = new JdbcDataSource();
    private final String mode;
    private String serverName;
    private int portNumber;
    private String databaseName;

    protected H2DataSource(String mode) {
        this.mode = mode;
    }

    public void setUser(String user) {
        ds.setUser(user);
    }

    public void setPassword(String password) {
        ds.setPassword(password);
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public Connection getConnection() throws SQLException {
        return h2().getConnection();
    }

    /** The H2 data source for the address set so far; it gives plain and XA connections. */
    protected JdbcDataSource h2() {
        ds.setURL("jdbc:h2:tcp://" + serverName + ":" + portNumber + "/" + databaseName + ";MODE=" + mode);
        return ds;
    }
}
