package com.renmeno.tibero.gateway.reg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class SQLServerInfoTest {

	@Test
	void classRegistrationScriptRuns() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:");
				Statement st = con.createStatement()) {
			st.execute("CREATE TABLE HS$_CLASS_CAPS(CLASS_ID INT, CAP_NO INT, CONTEXT INT, TRANSLATION VARCHAR, ADD_INFO INT);"
					+ "CREATE TABLE HS$_CLASS_DD(CLASS_ID INT, TABLE_ID INT, TRANS_TYPE CHAR(1), TRANS_TEXT VARCHAR)");
			st.execute(new SQLServerInfo().getGwClassInfo());
			ResultSet rs = st.executeQuery("SELECT (SELECT COUNT(*) FROM HS$_CLASS_CAPS WHERE CLASS_ID = 21),"
					+ " (SELECT COUNT(*) FROM HS$_CLASS_DD WHERE CLASS_ID = 21)");
			rs.next();
			assertEquals(387, rs.getInt(1));
			assertEquals(94, rs.getInt(2));
			rs = st.executeQuery("SELECT TRANS_TYPE, TRANS_TEXT FROM HS$_CLASS_DD WHERE TABLE_ID = 52");
			rs.next();
			assertEquals("T", rs.getString(1));
			assertEquals("SELECT 'X' DUMMY FROM \"dbo\".\"sysusers\"@$dblink$ WHERE \"name\" = 'dbo'", rs.getString(2));
		}
	}
}
