/*
 * Stand-in for the Oracle thin JDBC driver and the Oracle server behind it, which cannot be had
 * here. It accepts jdbc:oracle:thin:@HOST:PORT:SID and hands on to an H2 server at HOST:PORT,
 * database SID, in Oracle mode; the connection and the statements it prepares are returned as
 * the oracle.jdbc interfaces.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;

public class OracleDriver implements Driver {
    private static final String PREFIX = "jdbc:oracle:thin:@";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String[] hostPortSid = url.substring(PREFIX.length()).split(":");
        String h2Url = "jdbc:h2:tcp://" + hostPortSid[0] + ":" + hostPortSid[1] + "/" + hostPortSid[2]
                + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH";
        Connection conn = new org.h2.Driver().connect(h2Url, info);
        return (Connection) wrap(conn, OracleConnection.class);
    }

    /** Wraps target as iface; statements prepared through the wrapper come back as OraclePreparedStatement. */
    static Object wrap(Object target, Class<?> iface) {
        InvocationHandler handler = (proxy, method, args) -> {
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result instanceof PreparedStatement && method.getName().equals("prepareStatement")) {
                return wrap(result, OraclePreparedStatement.class);
            }
            return result;
        };
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, handler);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
