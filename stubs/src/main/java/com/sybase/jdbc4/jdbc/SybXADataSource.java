/*
 * Stand-in for the Sybase jConnect XA data source (no ASE / IQ server or driver can be had here):
 * XA connections from an H2 server, set up as in SybDataSource.
 */
package com.sybase.jdbc4.jdbc;

import java.sql.SQLException;

import javax.sql.XAConnection;

public class SybXADataSource extends SybDataSource {
    public XAConnection getXAConnection() throws SQLException {
        return h2().getXAConnection();
    }
}
