package com.renmeno.stubs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmeno.tibero.gateway.msg.TbMsgDblinkLogonReply;
import com.renmeno.tibero.gateway.msg.TbMsgExecuteRsetReply;
import com.renmeno.tibero.gateway.msg.TbMsgOkReply;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.server.Server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Statement cancel (65) and session kill (64) on the control port stop a running statement. */
class CancelTest {

	static Server server;
	static int port;

	@BeforeAll
	static void startGateway() throws Exception {
		port = GatewaySessionTest.freePortPair();
		server = GatewaySessionTest.start(port);
	}

	@AfterAll
	static void stopGateway() {
		server.stopServer();
	}

	@ParameterizedTest
	@ValueSource(ints = { 65, 64 })
	void controlMessageStopsRunningStatementAndSessionGoesOn(int type) throws Exception {
		try (GatewayClient gw = new GatewayClient("127.0.0.1", port, 2); Connection c = GatewaySessionTest.jdbc();
				PreparedStatement active = c.prepareStatement("SELECT count(*) FROM pg_stat_activity WHERE state = ? AND query = ?")) {
			int tid = ((TbMsgDblinkLogonReply) gw.auth("gw", "gw", GatewaySessionTest.DB, 0, 3)).tid;
			String sql = "SELECT pg_sleep(30) AS " + GatewaySessionTest.T + "_" + type;
			FutureTask<TbMsg> reply = new FutureTask<>(() -> gw.execdir(sql));
			new Thread(reply).start();
			active.setString(1, "active");
			active.setString(2, sql);
			for (int n = 0; n == 0 && !reply.isDone(); Thread.sleep(50)) {
				ResultSet rs = active.executeQuery();
				rs.next();
				n = rs.getInt(1);
			}
			gw.control(type, tid);
			TbMsg r = reply.get(10, TimeUnit.SECONDS);
			assertTrue(GatewaySessionTest.error(r).contains("canceling statement due to user request"));
			assertInstanceOf(TbMsgOkReply.class, gw.rollback(""));
			int csr = ((TbMsgExecuteRsetReply) gw.execdir("SELECT 1")).csrId;
			assertEquals("| 1 |\n1 row(s), complete", gw.show(gw.fetch(csr, 1), csr));
		}
	}
}
