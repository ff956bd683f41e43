package com.renmeno.stubs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmeno.tibero.gateway.msg.TbMsgDblinkLogonReply;
import com.renmeno.tibero.gateway.msg.TbMsgEreply;
import com.renmeno.tibero.gateway.msg.TbMsgExecuteRsetReply;
import com.renmeno.tibero.gateway.msg.TbMsgOkReply;
import com.renmeno.tibero.gateway.msg.TbMsgPrepareReply;
import com.renmeno.tibero.gateway.msg.TbMsgSessInfoReply;
import com.renmeno.tibero.gateway.msg.TbMsgSesskeyReply;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.msg.rset.TbMsgFetchReply2;
import com.renmeno.tibero.gateway.server.Server;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A whole session through the real gateway against the local PostgreSQL (gw/gw, gwtest). */
class GatewaySessionTest {

	static final String DB = "127.0.0.1:5432:gwtest";
	static final String T = "gwc_" + ProcessHandle.current().pid();
	static Server server;
	static int port;
	GatewayClient gw;

	/** Starts a gateway from the sample config with the given keys replaced (null removes). */
	static Server start(int port, String... kv) throws IOException {
		Properties cfg = new Properties();
		try (FileInputStream in = new FileInputStream("../../003_gateway/config/gateway.cfg")) {
			cfg.load(in);
		}
		cfg.setProperty("LISTENER_PORT", Integer.toString(port));
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] == null) {
				cfg.remove(kv[i]);
			} else {
				cfg.setProperty(kv[i], kv[i + 1]);
			}
		}
		Path file = Files.createTempFile("gw", ".cfg");
		file.toFile().deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file.toFile())) {
			cfg.store(out, null);
		}
		Properties args = new Properties();
		args.setProperty("CONFIG", file.toString());
		Server s = new Server();
		s.startServer(args);
		return s;
	}

	static int freePortPair() throws IOException {
		while (true) {
			int p;
			try (ServerSocket s = new ServerSocket(0)) {
				p = s.getLocalPort();
			}
			try (ServerSocket s = new ServerSocket(p + 1)) {
				return p;
			} catch (IOException busy) {
				// try another pair
			}
		}
	}

	static Connection jdbc() throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/gwtest", "gw", "gw");
	}

	static int count(String where, Object... params) throws SQLException {
		try (Connection c = jdbc(); PreparedStatement ps = c.prepareStatement("SELECT count(*) FROM " + T + " " + where)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@BeforeAll
	static void startGateway() throws Exception {
		port = freePortPair();
		server = start(port, "MAX_CURSOR_CACHE_SIZE", "3");
	}

	@AfterAll
	static void stopGateway() {
		server.stopServer();
	}

	@BeforeEach
	void session() throws Exception {
		try (Connection c = jdbc(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS " + T);
			st.execute("CREATE TABLE " + T + " (id integer, amount numeric(10,2), code char(3), name varchar(20),"
					+ " data bytea, born date, at time, stamp timestamp, note text)");
		}
		gw = new GatewayClient("127.0.0.1", port, 2);
		assertInstanceOf(TbMsgDblinkLogonReply.class, gw.auth("gw", "gw", DB, 0, 3));
	}

	@AfterEach
	void end() throws Exception {
		gw.close();
		try (Connection c = jdbc()) {
			c.createStatement().execute("DROP TABLE IF EXISTS " + T);
		}
	}

	/** The text of the fetch reply on csr, after checking it is one. */
	String fetch(int csr) throws Exception {
		TbMsg reply = gw.fetch(csr, 1);
		assertInstanceOf(TbMsgFetchReply2.class, reply, () -> error(reply));
		return gw.show(reply, csr);
	}

	static String error(TbMsg reply) {
		return ((TbMsgEreply) reply).errCode + " " + ((TbMsgEreply) reply).errMsg;
	}

	@Test
	void authOpensLinkAndWrongPasswordEndsSession() throws Exception {
		TbMsg rset = gw.execdir("SELECT current_user");
		assertEquals("| gw |\n1 row(s), complete", fetch(((TbMsgExecuteRsetReply) rset).csrId));
		try (GatewayClient bad = new GatewayClient("127.0.0.1", port, 2)) {
			TbMsg reply = bad.auth("gw", "wrong", DB, 0, 3);
			assertTrue(error(reply).startsWith("-130005 "), error(reply));
			assertThrows(EOFException.class, bad::read);
		}
		try (GatewayClient noDb = new GatewayClient("127.0.0.1", port, 2)) {
			// without a database name the driver's default, the login's name, is asked for
			String err = error(noDb.auth("gw", "gw", "127.0.0.1:5432", 0, 3));
			assertTrue(err.contains("database \"gw\" does not exist"), err);
		}
	}

	@Test
	void selectPathsReturnEveryTypeAndNulls() throws Exception {
		try (Connection c = jdbc(); PreparedStatement ps = c.prepareStatement("INSERT INTO " + T
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?), (?, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)")) {
			Object[] v = { 1, new java.math.BigDecimal("-12.5"), "abc", "it's", new byte[] { 0, -1, 16 },
					java.sql.Date.valueOf("2024-02-29"), java.sql.Time.valueOf("13:45:06"),
					java.sql.Timestamp.valueOf("2024-02-29 13:45:06.123"), "x".repeat(3000), 2 };
			for (int i = 0; i < v.length; i++) {
				ps.setObject(i + 1, v[i]);
			}
			ps.executeUpdate();
		}
		String rows = "| 1 | -12.5 | abc | it's | 0x00ff10 | 2024-02-29 | 13:45:06 | 2024-02-29 13:45:06.123 | "
				+ "x".repeat(3000) + " |\n| 2 | null | null | null | null | null | null | null | null |\n2 row(s), complete";

		TbMsg prep = gw.prepare("SELECT * FROM " + T + " WHERE id >= :1 ORDER BY id");
		assertInstanceOf(TbMsgPrepareReply.class, prep, () -> error(prep));
		int csr = Integer.parseInt(((TbMsgPrepareReply) prep).csrKey);
		StringBuilder types = new StringBuilder();
		for (var col : gw.columns(csr)) {
			types.append(col.name).append(':').append(col.dataType).append(' ');
		}
		assertEquals("id:1 amount:1 code:2 name:3 data:4 born:5 at:6 stamp:7 note:3 ", types.toString());
		assertInstanceOf(TbMsgExecuteRsetReply.class, gw.execute(csr, gw.binds("n:0")));
		assertEquals(rows, fetch(csr));

		TbMsg direct = gw.execdir("SELECT * FROM " + T + " ORDER BY id");
		assertEquals(rows, fetch(((TbMsgExecuteRsetReply) direct).csrId));

		TbMsg pe = gw.prepexec("SELECT id, name FROM " + T + " WHERE name = :name AND born = :2 AND at = :3 AND stamp = :4",
				gw.binds("s:it's", "d:2024-02-29", "t:13:45:06", "ts:2024-02-29 13:45:06.123"));
		assertInstanceOf(TbMsgExecuteRsetReply.class, pe, () -> error(pe));
		assertEquals("| 1 | it's |\n1 row(s), complete", fetch(((TbMsgExecuteRsetReply) pe).csrId));

		// no binds at all, through execute and prepare-execute
		csr = Integer.parseInt(((TbMsgPrepareReply) gw.prepare("SELECT id FROM " + T + " ORDER BY id")).csrKey);
		assertInstanceOf(TbMsgExecuteRsetReply.class, gw.execute(csr));
		assertEquals("| 1 |\n| 2 |\n2 row(s), complete", fetch(csr));
		TbMsg none = gw.prepexec("SELECT count(*) FROM " + T);
		assertEquals("| 2 |\n1 row(s), complete", fetch(((TbMsgExecuteRsetReply) none).csrId));
		// money: NULL stays NULL and cents stay exact
		TbMsg money = gw.execdir("SELECT CAST(NULL AS money), CAST(12.34 AS money)");
		assertEquals("| null | 12.34 |\n1 row(s), complete", fetch(((TbMsgExecuteRsetReply) money).csrId));
	}

	@Test
	void largeResultArrivesOverSeveralFetches() throws Exception {
		TbMsg rset = gw.prepexec("SELECT g, repeat(:1, :2) FROM generate_series(1, :3) g", gw.binds("s:y", "n:100", "n:3000"));
		int csr = ((TbMsgExecuteRsetReply) rset).csrId, fetches = 0, rows = 0;
		TbMsgFetchReply2 reply;
		do {
			reply = (TbMsgFetchReply2) gw.fetch(csr, 1);
			fetches++;
			if (reply.rowCnt > 0) {
				Object[] last = gw.rows(csr, reply).get(reply.rowCnt - 1);
				rows += reply.rowCnt;
				assertEquals(rows, ((Number) last[0]).intValue());
			}
		} while (reply.isFetchCompleted == 0);
		assertEquals(3000, rows);
		assertTrue(fetches > 2, "fetches: " + fetches);
	}

	@Test
	void dmlCountsAndCommitRollbackSeenFromAnotherConnection() throws Exception {
		assertEquals("1 row(s) affected", gw.show(gw.prepexec("INSERT INTO " + T + " (id, name) VALUES (:1, :2)",
				gw.binds("n:1", "s:a")), 0));
		assertEquals("1 row(s) affected", gw.show(gw.prepexec("INSERT INTO " + T + " (id, name) VALUES (:1, :2)",
				gw.binds("n:2", "null")), 0));
		assertEquals(0, count(""));
		assertInstanceOf(TbMsgOkReply.class, gw.commit());
		assertEquals(2, count(""));

		int csr = Integer.parseInt(((TbMsgPrepareReply) gw.prepare("UPDATE " + T + " SET name = :1 WHERE id <= :2")).csrKey);
		assertEquals("2 row(s) affected", gw.show(gw.execute(csr, gw.binds("s:b", "n:2")), 0));
		assertEquals("2 row(s) affected", gw.show(gw.prepexec("DELETE FROM " + T + " WHERE id > :1", gw.binds("n:0")), 0));
		assertInstanceOf(TbMsgOkReply.class, gw.rollback(null));
		assertEquals(1, count("WHERE name = ?", "a"));
		assertEquals(1, count("WHERE name IS NULL"));
	}

	@Test
	void batchUpdateGivesCounts() throws Exception {
		TbMsg reply = gw.batch("INSERT INTO " + T + " (id, name) VALUES (?, ?)", 3,
				gw.binds("n:1", "s:a", "n:2", "s:b", "n:3", "null"));
		assertEquals("batch counts: 1 1 1", gw.show(reply, 0));
		assertEquals("batch counts: 3 3", gw.show(gw.batch("UPDATE " + T + " SET name = upper(name)", 2), 0));
		assertInstanceOf(TbMsgOkReply.class, gw.commit());
		assertEquals(3, count(""));
		assertEquals(1, count("WHERE id = ? AND name = ?", 1, "A"));
		// a failed batch leaves no statement behind: the next one prepares its own
		assertTrue(error(gw.batch("INSERT INTO " + T + " (id) VALUES (?)", 1, gw.binds("s:x"))).startsWith("-130009 "));
		assertInstanceOf(TbMsgOkReply.class, gw.rollback(null));
		assertEquals("batch counts: 1", gw.show(gw.batch("INSERT INTO " + T + " (id, name) VALUES (?, ?)", 1,
				gw.binds("n:4", "s:d")), 0));
	}

	@Test
	void closePingAndSessionKey() throws Exception {
		// more cursors opened and closed than MAX_CURSOR_CACHE_SIZE (3)
		for (int i = 0; i < 5; i++) {
			TbMsg prep = gw.prepare("SELECT id FROM " + T);
			assertInstanceOf(TbMsgPrepareReply.class, prep, () -> error(prep));
			assertInstanceOf(TbMsgOkReply.class, gw.closeCursor(Integer.parseInt(((TbMsgPrepareReply) prep).csrKey)));
			assertInstanceOf(TbMsgOkReply.class, gw.ping(0));
		}
		assertInstanceOf(TbMsgSesskeyReply.class, gw.sesskey());

		int other = freePortPair();
		Server failing = start(other, "VALIDATION_QUERY", "SELECT 1 FROM gwc_nosuch");
		try (GatewayClient c = new GatewayClient("127.0.0.1", other, 2)) {
			c.auth("gw", "gw", DB, 1, 3);
			assertTrue(error(c.ping(0)).contains("gwc_nosuch"));
		} finally {
			failing.stopServer();
		}
		other = freePortPair();
		Server none = start(other, "VALIDATION_QUERY", null);
		try (GatewayClient c = new GatewayClient("127.0.0.1", other, 2)) {
			assertInstanceOf(TbMsgSessInfoReply.class, c.auth("gw", "gw", DB, 1, 3));
			assertInstanceOf(TbMsgOkReply.class, c.ping(0));
		} finally {
			none.stopServer();
		}
	}

	@Test
	void commentOrLiteralOpenAtEndOfTextIsPrepared() {
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			for (String sql : new String[] { "ALTER -- note", "/* note", "'abc" }) {
				TbMsg reply = gw.prepare(sql);
				assertInstanceOf(TbMsgPrepareReply.class, reply, () -> error(reply));
			}
		});
	}

	@Test
	void sqlErrorAndUnservedTypeGetErrorRepliesAndSessionGoesOn() throws Exception {
		String err = error(gw.execdir("SELECT * FROM gwc_nosuch"));
		assertTrue(err.startsWith("-130009 ") && err.contains("relation \"gwc_nosuch\" does not exist"), err);
		assertInstanceOf(TbMsgOkReply.class, gw.rollback(null));
		assertEquals("-130009 Request failed on the target database - Protocol Type[75] is not supported",
				error(gw.raw(75, new byte[8])));
		assertInstanceOf(TbMsgExecuteRsetReply.class, gw.execdir("SELECT 1"));
	}
}
