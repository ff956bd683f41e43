/*
 * Drives XA sessions (last auth argument 1) through a gateway Server on a free port. Against
 * PostgreSQL, count stays 0 after prepare2pc until commit2pc, and commit2pc sent before prepare2pc
 * gets an error reply. Against the H2-backed SQL Server data source, a prepare after only a SELECT
 * replies read-only.
 */
package com.renmeno.stubs.client;

import static com.renmeno.stubs.client.GatewaySessionTest.T;
import static com.renmeno.stubs.client.GatewaySessionTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renmeno.tibero.gateway.server.Server;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** Global transactions (XA sessions, gwFlag 1) through the real gateway. */
class GlobalTransactionTest {

	static final String INSERT = "INSERT INTO " + T + " VALUES (?)";

	@Test
	void commitAndRollbackOnPostgreSQLSeenFromAnotherConnection() throws Exception {
		try (Connection c = GatewaySessionTest.jdbc()) {
			c.createStatement().execute("CREATE TABLE " + T + " (id integer)");
		}
		int port = GatewaySessionTest.freePortPair();
		Server server = GatewaySessionTest.start(port);
		try (GatewayClient gw = new GatewayClient("127.0.0.1", port, 2)) {
			gw.auth("gw", "gw", GatewaySessionTest.DB, 0, 1);
			assertEquals("OK", gw.run("begin"));
			assertEquals("1 row(s) affected", gw.run("prepexec " + INSERT + " | n:1"));
			assertEquals("OK", gw.run("prepare2pc"));
			assertEquals(0, count(""));
			assertEquals("OK", gw.run("commit2pc"));
			assertEquals(1, count(""));

			assertEquals("OK", gw.run("begin"));
			gw.run("prepexec " + INSERT + " | n:2");
			assertEquals("OK", gw.run("prepare2pc"));
			assertEquals("OK", gw.run("rollback2pc"));
			// the second phase before the first: the error reply of the commit message
			assertEquals("OK", gw.run("begin"));
			gw.run("prepexec " + INSERT + " | n:3");
			assertEquals("ERROR -130100: Failed to commit the global transaction - 2nd phase", gw.run("commit2pc").substring(0, 66));
			assertEquals("OK", gw.run("rollback2pc"));
			assertEquals(1, count(""));
		} finally {
			server.stopServer();
			try (Connection c = GatewaySessionTest.jdbc()) {
				c.createStatement().execute("DROP TABLE " + T);
			}
		}
	}

	@Test
	void prepareVotesReadOnlyWhenNothingChangedOnSqlServerStandIn() throws Exception {
		int h2Port = GatewaySessionTest.freePortPair(), port = GatewaySessionTest.freePortPair();
		org.h2.tools.Server h2 = org.h2.tools.Server.createTcpServer("-tcpPort", Integer.toString(h2Port), "-ifNotExists",
				"-baseDir", Files.createTempDirectory("gwh2").toString()).start();
		Server server = GatewaySessionTest.start(port, "DATABASE", "SQL_SERVER");
		try (GatewayClient gw = new GatewayClient("127.0.0.1", port, 2);
				Connection c = DriverManager.getConnection("jdbc:h2:tcp://127.0.0.1:" + h2Port + "/g9", "gw", "gw")) {
			c.createStatement().execute("CREATE TABLE " + T + " (id integer)");
			gw.auth("gw", "gw", "127.0.0.1:" + h2Port + ":g9", 0, 1);
			assertEquals("OK", gw.run("begin"));
			gw.run("execdir SELECT count(*) FROM " + T);
			assertEquals("read-only", gw.run("prepare2pc"));

			assertEquals("OK", gw.run("begin"));
			gw.run("prepexec " + INSERT + " | n:1");
			assertEquals("OK", gw.run("prepare2pc"));
			assertEquals("OK", gw.run("commit2pc"));
			ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM " + T);
			rs.next();
			assertEquals(1, rs.getInt(1));
		} finally {
			server.stopServer();
			h2.stop();
		}
	}
}
