/*
 * Runs the class registration script from SQLServerInfo against an in-memory H2 database holding
 * empty HS$_CLASS_CAPS and HS$_CLASS_DD tables. It checks the row counts the script inserts for
 * class 21 and the text of translation 52, then runs translation 61 on small dbo dictionary tables
 * to see which grants it reports.
 */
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
			// The whole script goes through a single execute; H2 accepts several statements
			// separated by semicolons, as the CREATE TABLE call above also relies on.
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

			// The table-privilege view (61) on a remote dictionary where alice granted bob her table.
			st.execute("CREATE SCHEMA \"dbo\"; CREATE TABLE \"dbo\".\"sysusers\"(\"uid\" INT, \"name\" VARCHAR, \"createdate\" DATE);"
					+ "CREATE TABLE \"dbo\".\"sysobjects\"(\"id\" INT, \"uid\" INT, \"name\" VARCHAR);"
					+ "CREATE TABLE \"dbo\".\"sysprotects\"(\"id\" INT, \"uid\" INT, \"grantor\" INT);"
					+ "INSERT INTO \"dbo\".\"sysusers\" VALUES (1, 'dbo', NULL), (2, 'alice', NULL), (3, 'bob', NULL);"
					+ "INSERT INTO \"dbo\".\"sysobjects\" VALUES (10, 2, 'orders'); INSERT INTO \"dbo\".\"sysprotects\" VALUES (10, 3, 2)");
			rs = st.executeQuery("SELECT TRANS_TEXT FROM HS$_CLASS_DD WHERE TABLE_ID = 61");
			rs.next();
			// The translation is written for a remote link. Here hs_user@$dblink$ becomes the
			// literal grantee 'bob', and every other @$dblink$ suffix is dropped, so the query
			// runs on the local dbo tables.
			rs = st.executeQuery(rs.getString(1).replace("hs_user@$dblink$", "'bob'").replace("@$dblink$", ""));
			StringBuilder rows = new StringBuilder();
			while (rs.next()) {
				rows.append(rs.getString("GRANTEE") + " " + rs.getString("OWNER") + " " + rs.getString("TABLE_NAME") + " " + rs.getString("GRANTOR") + ";");
			}
			// The sysprotects row (10, 3, 2) means object 10, 'orders' owned by uid 2 alice, was
			// granted to uid 3 bob by grantor uid 2 alice; this gives exactly this one row.
			assertEquals("bob alice orders alice;", rows.toString());
		}
	}
}
