/*
 * For each CSV row's DATABASE setting, starts a gateway Server and logs on, with H2 in dbname
 * replaced by the shared H2 server's address. It checks the product name, a committed insert, a
 * rolled-back insert, and a fetch that shows only the committed row. It also checks the two error
 * codes.
 */
package com.renmeno.stubs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.renmeno.tibero.gateway.msg.TbMsgDblinkLogonReply;
import com.renmeno.tibero.gateway.msg.TbMsgEreply;
import com.renmeno.tibero.gateway.msg.TbMsgExecuteRsetReply;
import com.renmeno.tibero.gateway.msg.TbMsgOkReply;
import com.renmeno.tibero.gateway.server.Server;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * A session through each other target (DATABASE): JDBC30 with PostgreSQL's data source, MYSQL
 * against MariaDB, and the H2-backed stand-ins for SQL Server, ASE, IQ and the Oracle link.
 */
class TargetsTest {

	static final String T = "gwt_" + ProcessHandle.current().pid();
	static org.h2.tools.Server h2;

	@BeforeAll
	static void startH2() throws Exception {
		h2 = org.h2.tools.Server.createTcpServer("-tcpPort", Integer.toString(GatewaySessionTest.freePortPair()),
				"-ifNotExists", "-baseDir", Files.createTempDirectory("h2gw").toString()).start();
	}

	@AfterAll
	static void stopH2() {
		h2.stop();
	}

	@ParameterizedTest
	@CsvSource({ "JDBC30, JDBC3.0, 127.0.0.1:5432:gwtest, t", "MYSQL, JDBC3.0, 127.0.0.1:3306:gwtest, 1",
			"SQL_SERVER, SQL SERVER, H2:sqlserver, TRUE", "ASE, ASE, H2:ase, TRUE", "IQ, IQ, H2:iq, TRUE",
			"ORACLE, ORACLE, H2:oracle, TRUE" })
	void logonDmlQueryAndErrorReply(String database, String product, String dbname, String yes) throws Exception {
		int port = GatewaySessionTest.freePortPair();
		Server server = GatewaySessionTest.start(port, "DATABASE", database, "DATASOURCE_CLASS_NAME",
				database.equals("JDBC30") ? "org.postgresql.ds.PGSimpleDataSource" : null);
		try (GatewayClient gw = new GatewayClient("127.0.0.1", port, 2)) {
			assertEquals(product + " GATEWAY", gw.connectReply.productName);
			assertInstanceOf(TbMsgDblinkLogonReply.class,
					gw.auth("gw", "gw", dbname.replace("H2", "127.0.0.1:" + h2.getPort()), 0, 3));
			gw.execdir("DROP TABLE IF EXISTS " + T);
			assertInstanceOf(TbMsgOkReply.class, gw.execdir("CREATE TABLE " + T + " (id integer, name varchar(20))"));
			assertInstanceOf(TbMsgOkReply.class, gw.commit());
			String insert = "INSERT INTO " + T + " VALUES (?, ?)";
			assertEquals("1 row(s) affected", gw.show(gw.prepexec(insert, gw.binds("n:1", "s:one")), 0));
			assertInstanceOf(TbMsgOkReply.class, gw.commit());
			assertEquals("1 row(s) affected", gw.show(gw.prepexec(insert, gw.binds("n:2", "s:two")), 0));
			assertInstanceOf(TbMsgOkReply.class, gw.rollback(null));
			int csr = ((TbMsgExecuteRsetReply) gw.prepexec("SELECT id, name, id = 1 AS yes FROM " + T
					+ " WHERE id > ?", gw.binds("n:0"))).csrId;
			assertEquals("| 1 | one | " + yes + " |\n1 row(s), complete", gw.show(gw.fetch(csr, 1), csr));
			assertEquals(-130009, ((TbMsgEreply) gw.execdir("SELECT * FROM gwt_nosuch")).errCode);
			assertEquals(-130097, ((TbMsgEreply) gw.prepare("SELECT id FROM " + T + " WHERE id = :")).errCode);
			assertInstanceOf(TbMsgOkReply.class, gw.rollback(null));
			assertInstanceOf(TbMsgOkReply.class, gw.execdir("DROP TABLE " + T));
		} finally {
			server.stopServer();
		}
	}
}
