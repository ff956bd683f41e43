package util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The address comes from the system properties db.ip and db.port, each defaulting to the value
 * below.
 * Holds a single connection in con; connect() overwrites it without closing an earlier one.
 */
public class DBConnection {
    public Connection con = null;
    String IP = System.getProperty("db.ip", "203.0.113.10");
    String PORT = System.getProperty("db.port", "1521");
    String DB_NAME = "SAMPLEDB";
    String userid = "DB_USER";
    String pwd = "DB_PASSWORD";

    public void connect() throws SQLException, ClassNotFoundException {
        Class.forName("oracle.jdbc.driver.OracleDriver");
        con = DriverManager.getConnection("jdbc:oracle:thin:@" + IP + ":" + PORT + ":" + DB_NAME, userid, pwd);
        if (con == null) {
            System.out.println("Tibero DBConnection Fail");
            System.exit(-1);
        }
        System.out.println("DBConnection Success");
    }

    public void setAutoCommit(boolean bool) throws SQLException {
        this.con.setAutoCommit(bool);
    }

    /**
     * Neither wrapper closes the statement or its result set, so the caller owns both.
     */
    public ResultSet executeQuery(PreparedStatement pstmt) throws SQLException {
        return pstmt.executeQuery();
    }

    public boolean execute(PreparedStatement pstmt) throws SQLException {
        return pstmt.execute();
    }

    /**
     * Close failures are printed, not thrown, and con still refers to the closed connection
     * afterwards.
     */
    public void close() throws Exception {
        try {
            if (this.con != null) this.con.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
