/*
 * Stand-in for the Oracle thin driver's prepared statement type (no Oracle driver or server can
 * be had here). Only standard JDBC members are called on it; see oracle.jdbc.driver.OracleDriver.
 */
package oracle.jdbc;

import java.sql.PreparedStatement;

public interface OraclePreparedStatement extends PreparedStatement {
}
