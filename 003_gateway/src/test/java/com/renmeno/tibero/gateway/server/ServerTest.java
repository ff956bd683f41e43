/*
 * Starts the gateway Server from the shipped config/gateway.cfg with selected keys replaced, and
 * checks its connect reply on the listener port and that the control port accepts. It also checks
 * how initService parses size suffixes, caps and defaults. Each test writes its own modified copy
 * of the sample into the temporary directory and passes only that path as CONFIG. configOf reads
 * the parsed GatewayConfig back from the server's gwConfig field through reflection.
 */
package com.renmeno.tibero.gateway.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.data.StreamBuffer;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbMsgConnectReply;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ServerTest {

	@TempDir
	Path dir;

	/** The shipped sample config with the given keys replaced. */
	private Properties config(String... keyValues) throws IOException {
		Properties cfg = new Properties();
		try (FileInputStream in = new FileInputStream("config/gateway.cfg")) {
			cfg.load(in);
		}
		// Arguments come in key/value pairs; a null value removes the key so the default applies,
		// as with TRANSACTION_ISOLATION_LEVEL below.
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] == null) {
				cfg.remove(keyValues[i]);
			} else {
				cfg.setProperty(keyValues[i], keyValues[i + 1]);
			}
		}
		Path file = Files.createTempFile(dir, "gw", ".cfg");
		try (FileOutputStream out = new FileOutputStream(file.toFile())) {
			cfg.store(out, null);
		}
		Properties args = new Properties();
		args.setProperty("CONFIG", file.toString());
		return args;
	}

	private static GatewayConfig configOf(Server server) throws Exception {
		Field f = Server.class.getDeclaredField("gwConfig");
		f.setAccessible(true);
		return (GatewayConfig) f.get(server);
	}

	/** A port whose next port is free too, for LISTENER_PORT and the control port. */
	public static int freePortPair() throws IOException {
		// Binding port 0 lets the system choose a free port, which is closed again at once. The
		// next port up is then tried by binding it, and if that fails the loop draws a new pair.
		// Neither port stays reserved after return.
		while (true) {
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			try (ServerSocket s = new ServerSocket(port + 1)) {
				return port;
			} catch (IOException busy) {
				// try another pair
			}
		}
	}

	@Test
	void startsFromSampleConfigAndServesBothPorts() throws Exception {
		int port = freePortPair();
		Server server = new Server();
		server.startServer(config("LISTENER_PORT", Integer.toString(port)));
		try {
			assertEquals(Service.RUNNING, server.getServiceState());
			// port + 1 is the control port, and it must accept connections too while the server
			// runs.
			try (Socket ctrl = new Socket("127.0.0.1", port + 1);
					Socket main = new Socket("127.0.0.1", port)) {
				main.setSoTimeout(10000);
				DataInputStream in = new DataInputStream(main.getInputStream());
				byte[] hdr = new byte[16];
				in.readFully(hdr);
				assertEquals(new TbMsgConnectReply().getMsgType(), GWCommon.byte2int(hdr, 0, 4));
				// Header bytes 4 to 7 hold the body length, so the buffer is sized to exactly the
				// body and filled by readFully.
				StreamBuffer buf = new StreamBuffer(GWCommon.byte2int(hdr, 4, 4));
				in.readFully(buf.getRawBytes());
				// Marks the whole filled array as data before the reply is deserialized from it.
				buf.setCurDataSize(buf.getRawBytes().length);
				TbMsgConnectReply reply = new TbMsgConnectReply();
				reply.deserialize(new TbStreamDataReader(buf, new TbTypeConverter(2, 4)));
				assertEquals(2, reply.protocolMajor);
				assertEquals(2, reply.charset);
				assertEquals(4, reply.nCharset);
				assertEquals("POSTGRESQL GATEWAY", reply.productName);
				assertEquals("1.0.0", reply.productVersion);
			}
		} finally {
			server.stopServer();
		}
	}

	@Test
	void sizeSuffixesAndDefaults() throws Exception {
		Server server = new Server();
		assertTrue(server.initService(config("MAX_LONGVARCHAR", "16K", "MAX_LONGRAW", "8k",
				"VALIDATION_IDLE_TIME", "30000", "TRANSACTION_ISOLATION_LEVEL", null)));
		GatewayConfig cfg = configOf(server);
		// 16K reads back as 16 * KILO, and the lowercase 8k on the next line is accepted the same
		// way.
		assertEquals(16 * GatewayConstants.KILO, cfg.getMaxLongVarchar());
		assertEquals(8 * GatewayConstants.KILO, cfg.getMaxLongRaw());
		assertEquals(0, cfg.getValidationIdleTime()); // below one minute
		assertEquals("READ COMMITTED", cfg.getTxIsolationLevel());
	}

	@Test
	void plainAndMegaSizesAndIdleTimeNeedingValidationQuery() throws Exception {
		Server server = new Server();
		assertTrue(server.initService(config("MAX_LONGVARCHAR", "1000", "MAX_LONGRAW", "1M", "VALIDATION_IDLE_TIME", "120000")));
		assertEquals(1000, configOf(server).getMaxLongVarchar());
		assertEquals(32767, configOf(server).getMaxLongRaw()); // 1M, capped
		assertEquals(120000, configOf(server).getValidationIdleTime());

		// Without VALIDATION_QUERY, the same 120000 idle time reads back as 0.
		assertTrue(server.initService(config("VALIDATION_QUERY", null, "VALIDATION_IDLE_TIME", "120000")));
		assertEquals(0, configOf(server).getValidationIdleTime());
	}

	@Test
	void unknownEncodingStopsStart() throws Exception {
		// An ENCODING that names no known charset makes initService return false rather than
		// throw.
		assertFalse(new Server().initService(config("ENCODING", "KLINGON")));
	}
}
