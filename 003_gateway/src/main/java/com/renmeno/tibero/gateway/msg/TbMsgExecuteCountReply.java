/*
 * Writes and reads the DML count reply: the header, then an 8-byte ppid, the flag and the count.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

/**
 * Reply to an execute of DML: the affected-row count.
 */
public class TbMsgExecuteCountReply extends TbMsg {

	public byte[] ppid;
	public int flag;
	public int affectedCnt;

	public TbMsgExecuteCountReply() {
		// deserialize reads exactly 8 bytes into this array in place, so it must hold at least 8.
		ppid = new byte[8];
		msgType = 9;
		msgBodySize = 0;
	}

	public void set(byte[] ppid, int flag, int affectedCnt) {
		this.ppid = ppid;
		this.flag = flag;
		this.affectedCnt = affectedCnt;
	}

	/**
	 * With an 8-byte ppid the body is 8 + 4 + 4 = 16 bytes, so the buffer holds 32 and 16 is
	 * patched in as the size.
	 */
	public void serialize(TbStreamDataWriter out) throws SQLException {
		out.writeInt(msgType, 4);
		out.writeInt(msgBodySize, 4);
		out.writeLong(tsn, 8);

		out.writeBytes(ppid);
		out.writeInt(flag, 4);
		out.writeInt(affectedCnt, 4);

		// patch the body size (everything after the 16-byte header) into the header
		out.reWriteInt(4, out.getBufferedDataSize() - 16, 4);
	}

	public void deserialize(TbStreamDataReader in) throws SQLException {
		in.readBytes(ppid, 0, 8);
		flag = in.readInt32();
		affectedCnt = in.readInt32();
	}
}
