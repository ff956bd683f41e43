/*
 * Stand-in for the SQL Server JDBC driver's XA data source (no SQL Server can be had here): XA
 * connections from an H2 server in MODE=MSSQLServer, set up as in SQLServerDataSource. Like SQL
 * Server, prepare votes read-only (XA_RDONLY) and ends the branch when it changed nothing.
 */
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class SQLServerXADataSource extends SQLServerDataSource {
    public XAConnection getXAConnection() throws SQLException {
        XAConnection xa = h2().getXAConnection();
        Connection[] conn = new Connection[1];
        return (XAConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { XAConnection.class, XAResource.class }, (proxy, m, args) -> {
                    if (m.getName().equals("getXAResource")) {
                        return proxy;
                    }
                    if (m.getName().equals("prepare") && !changed(conn[0])) {
                        ((XAResource) xa).rollback((Xid) args[0]);
                        return XAResource.XA_RDONLY;
                    }
                    try {
                        Object r = m.invoke(xa, args);
                        if (m.getName().equals("getConnection")) {
                            conn[0] = (Connection) r;
                        }
                        return r;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    private static boolean changed(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery(
                    "SELECT CONTAINS_UNCOMMITTED FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID()");
            rs.next();
            return rs.getBoolean(1);
        }
    }
}
