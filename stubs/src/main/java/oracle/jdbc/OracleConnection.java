/*
 * Stand-in for the Oracle thin driver's connection type (no Oracle driver or server can be had
 * here). Only standard JDBC members are called on it; see oracle.jdbc.driver.OracleDriver.
 */
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection {
}
