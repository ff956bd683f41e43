/*
 * Starts and stops the gateway server through both entry points, the commons-daemon lifecycle
 * (init, start, stop) and the static start/stop pair. Each time it checks that a client on the
 * listener port receives a connect reply, and afterwards that the port refuses connections. Each
 * start gets its own config file in the temporary directory, naming a fresh free port pair.
 */
package com.renmeno.tibero.gateway.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renmeno.tibero.gateway.msg.TbMsgConnectReply;
import com.renmeno.tibero.gateway.server.ServerTest;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.io.DataInputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonController;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceStartTest {

	@TempDir
	Path dir;

	private int port;

	/** CONFIG=... of a config listening on a free port pair. */
	private String[] args() throws Exception {
		// Stores the port in the field, so assertServes and assertStopped, called after this, use
		// the port of the latest config.
		port = ServerTest.freePortPair();
		Path cfg = Files.writeString(dir.resolve(port + ".cfg"), "DATABASE=POSTGRESQL\nLISTENER_PORT=" + port + "\n");
		return new String[] { "CONFIG=" + cfg };
	}

	private void assertServes() throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(10000);
			byte[] hdr = new byte[16];
			new DataInputStream(s.getInputStream()).readFully(hdr);
			// The client sends nothing, yet the server's first message must be the connect reply;
			// its type sits in the first 4 header bytes.
			assertEquals(new TbMsgConnectReply().getMsgType(), GWCommon.byte2int(hdr, 0, 4));
		}
	}

	private void assertStopped() throws Exception {
		// a close during accept completes when the listener thread wakes; the shared server must
		// not start again before its old listeners are gone
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("CtrlListener") || t.getName().endsWith("JAVA GATEWAY")) {
				t.join(10000);
			}
		}
		// Once the listener threads have ended, nothing accepts on the port, so the connect must
		// be refused.
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
	}

	@Test
	void daemonAndStaticPairStartAndStopTheServer() throws Exception {
		String[] args = args();
		GatewayMain daemon = new GatewayMain();
		daemon.init(new DaemonContext() {
			public DaemonController getController() {
				return null;
			}

			public String[] getArguments() {
				return args;
			}
		});
		daemon.start();
		assertServes();
		daemon.stop();
		assertStopped();

		// A second args() call writes a new config with a new port pair, and the port field
		// follows it.
		GatewayMain.start(args());
		assertServes();
		GatewayMain.stop(new String[0]);
		assertStopped();
	}
}
