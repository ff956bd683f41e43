/*
 * Runs procedure calls through a gateway Server on a free port. A PostgreSQL function with four
 * OUT parameters is called as a BEGIN block, both directly and after prepare, and as a CALL whose
 * result is fetched as a row. A MariaDB procedure without OUT parameters replies with an empty out
 * params list.
 */
package com.renmeno.stubs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renmeno.tibero.gateway.server.Server;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** Calls through the real gateway: with OUT parameters against PostgreSQL, without them against MariaDB. */
class ProcedureCallTest {

	@Test
	void outValuesOfEachTypeComeBackInTheExecuteCallReply() throws Exception {
		String f = "gwp_" + ProcessHandle.current().pid(), call = "BEGIN " + f + "(:1, :2, :3, :4, :5, :6, :7, :8); END;",
				outs = " | out:n | out:s | out:d | out:ts";
		try (Connection c = GatewaySessionTest.jdbc()) {
			c.createStatement().execute("CREATE FUNCTION " + f + "(a numeric, s varchar, d timestamp, t timestamp,"
					+ " OUT n numeric, OUT v varchar, OUT od timestamp, OUT ot timestamp) AS $$ SELECT a * 2, s || '!',"
					+ " d + interval '1 day', t + interval '1 hour' $$ LANGUAGE sql");
		}
		int port = GatewaySessionTest.freePortPair();
		Server server = GatewaySessionTest.start(port);
		try (GatewayClient gw = new GatewayClient("127.0.0.1", port, 2)) {
			gw.auth("gw", "gw", GatewaySessionTest.DB, 0, 3);
			assertEquals("out params: 5 ab! 2024-03-01 13:45:06.0 2024-02-29 14:45:06.123", gw.run("prepexec " + call
					+ " | n:2.5 | s:ab | d:2024-02-29 13:45:06 | ts:2024-02-29 13:45:06.123" + outs));
			// prepare, then execute with a NULL in
			assertEquals("prepared csr 2, 0 column(s)", gw.run("prepare " + call));
			assertEquals("out params: -2 null 2025-01-01 00:00:00.0 2025-01-01 00:59:59.999999",
					gw.run("execute 2 | n:-1 | null | d:2024-12-31 | ts:2024-12-31 23:59:59.999999" + outs));
			// a CALL runs as SELECT * FROM: prepared, then executed with its IN values, it gives a row
			assertEquals("prepared csr 3, 0 column(s)", gw.run("prepare CALL " + f + "(:1, :2, :3, :4)"));
			gw.run("execute 3 | n:1 | s:x | d:2024-01-01 | ts:2024-01-01 00:00:00");
			assertEquals("| 2 | x! | 2024-01-02 00:00:00.0 | 2024-01-01 01:00:00.0 |\n1 row(s), complete", gw.run("fetch 3"));
		} finally {
			server.stopServer();
			try (Connection c = GatewaySessionTest.jdbc()) {
				c.createStatement().execute("DROP FUNCTION " + f);
			}
		}
	}

	@Test
	void callWithoutOutParametersRunsAndGetsAnEmptyExecuteCallReply() throws Exception {
		String t = "gwq_" + ProcessHandle.current().pid();
		int port = GatewaySessionTest.freePortPair();
		Server server = GatewaySessionTest.start(port, "DATABASE", "MYSQL");
		try (GatewayClient gw = new GatewayClient("127.0.0.1", port, 2)) {
			gw.auth("gw", "gw", "127.0.0.1:3306:gwtest", 0, 3);
			gw.run("execdir CREATE TABLE " + t + " (id integer)");
			gw.run("execdir CREATE PROCEDURE " + t + "p(IN a integer) INSERT INTO " + t + " VALUES (a)");
			assertEquals("out params:", gw.run("execdir BEGIN " + t + "p(7); END;"));
			assertEquals("out params:", gw.run("prepexec CALL " + t + "p(?) | n:8"));
			assertEquals("2 row(s) affected", gw.run("execdir DELETE FROM " + t));
			gw.run("execdir DROP PROCEDURE " + t + "p");
			gw.run("execdir DROP TABLE " + t);
		} finally {
			server.stopServer();
		}
	}
}
