/*
 * Round-trips gateway messages through their wire form. Each message is serialized, read back into
 * a fresh instance of its class with the same converter, and serialized again, and the two byte
 * arrays must match. The cases cover an auth request with client info and NLS entries, three
 * statement messages sharing one NULL bind, and a call reply with an out parameter.
 */
package com.renmeno.tibero.gateway.msg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.data.StreamBuffer;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

class MessagesTest {

	private final TbTypeConverter conv;

	MessagesTest() throws Exception {
		conv = new TbTypeConverter(2, 4);
	}

	/**
	 * Serializes into a 64-byte StreamBuffer, then cuts the raw array to the size the writer
	 * reports, because the buffer can be longer than the message.
	 */
	private byte[] bytes(TbMsg msg) throws Exception {
		StreamBuffer buf = new StreamBuffer(64);
		TbStreamDataWriter writer = new TbStreamDataWriter(buf, conv);
		msg.serialize(writer);
		return Arrays.copyOf(buf.getRawBytes(), writer.getBufferedDataSize());
	}

	/** A message read from the wire and written again, as a relay does, goes out unchanged. */
	private void relay(TbMsg msg, TbMsg read) throws Exception {
		byte[] sent = bytes(msg);
		StreamBuffer buf = new StreamBuffer(sent.length);
		// Only the body after the 16-byte header goes into the read buffer, as deserialize reads a
		// body without its header.
		buf.copyRowData(sent.length - 16, 16, sent);
		read.deserialize(new TbStreamDataReader(buf, conv));
		assertArrayEquals(sent, bytes(read));
	}

	@Test
	void relayedMessagesKeepTheirItems() throws Exception {
		TbClntInfoParam info = new TbClntInfoParam();
		info.set(1, "client");
		TbNlsParam nls = new TbNlsParam();
		nls.set(2, "UTF8");
		TbMsgAuthReqWithVer auth = new TbMsgAuthReqWithVer();
		auth.set(2, 1, 0, "gw", "127.0.0.1:5432:gwtest", "gw", 1, new TbClntInfoParam[] {info}, 1, new TbNlsParam[] {nls}, 3);
		relay(auth, new TbMsgAuthReqWithVer());

		// a NULL value: a bind read from the wire keeps its length header in dataValue
		TbBindparam[] binds = {new TbBindparam()};
		// 0x101 packs column type 1 (number) in the high byte and kind 1 (IN) in the low byte, the
		// same type << 8 | kind form that GatewayClient.bind builds.
		binds[0].set(0x101, null, 0);
		TbMsgExecute exec = new TbMsgExecute();
		exec.set(new byte[] {0, 0, 0, 4, 0, 0, 0, 4}, 0, 32, 1, binds);
		relay(exec, new TbMsgExecute());
		TbMsgPrepareExecute prepexec = new TbMsgPrepareExecute();
		prepexec.set("SELECT :1", 0, 32, 1, binds);
		relay(prepexec, new TbMsgPrepareExecute());
		TbMsgPrepareBatchupdate batch = new TbMsgPrepareBatchupdate();
		batch.set("INSERT INTO t VALUES (?)", 1, 1, 1, 0, 1, binds);
		relay(batch, new TbMsgPrepareBatchupdate());

		TbOutParam out = new TbOutParam();
		out.set(2, "ab!".getBytes(), 3, 2, "v");
		TbMsgExecuteCallReply call = new TbMsgExecuteCallReply();
		call.set(new byte[8], 1, new TbOutParam[] {out});
		relay(call, new TbMsgExecuteCallReply());
	}
}
