/*
 * Carries the ppid, cursor id, column counts and one TbColumnDesc per column for an opened result
 * set. It uses the same header-then-body layout as the other replies, with a size patched in after
 * writing. deserialize starts past the header.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * Reply to an execute that opened a result set; the rows come with the fetch replies.
 */
public class TbMsgExecuteRsetReply extends TbMsg {

	public byte[] ppid;
	public int flag;
	public int csrId;
	public int colCnt;
	public int hiddenColCnt;
	public int colDescArrayCnt;
	public TbColumnDesc[] colDesc;

	public TbMsgExecuteRsetReply() {
		ppid = new byte[8];
		msgType = 8;
		msgBodySize = 0;
	}

	/**
	 * Keeps the given arrays by reference; no copy is made.
	 */
	public void set(byte[] ppid, int flag, int csrId, int colCnt, int hiddenColCnt, int colDescArrayCnt,
			TbColumnDesc[] colDesc) {
		this.ppid = ppid;
		this.flag = flag;
		this.csrId = csrId;
		this.colCnt = colCnt;
		this.hiddenColCnt = hiddenColCnt;
		this.colDescArrayCnt = colDescArrayCnt;
		this.colDesc = colDesc;
	}

	public void serialize(TbStreamDataWriter out) throws SQLException {
		out.writeInt(msgType, 4);
		out.writeInt(msgBodySize, 4);
		out.writeLong(tsn, 8);

		// Before the descriptions come 28 fixed bytes: the 8-byte ppid and five ints.
		out.writeBytes(ppid);
		out.writeInt(flag, 4);
		out.writeInt(csrId, 4);
		out.writeInt(colCnt, 4);
		out.writeInt(hiddenColCnt, 4);
		out.writeInt(colDescArrayCnt, 4);
		for (int i = 0; colDesc != null && i < colDescArrayCnt; i++) {
			colDesc[i].serialize(out);
		}

		// patch the body size (everything after the 16-byte header) into the header
		out.reWriteInt(4, out.getBufferedDataSize() - 16, 4);
	}

	public void deserialize(TbStreamDataReader in) throws SQLException {
		// Fills the existing ppid array rather than a new one, so an array handed over by set is
		// overwritten.
		in.readBytes(ppid, 0, 8);
		flag = in.readInt32();
		csrId = in.readInt32();
		colCnt = in.readInt32();
		hiddenColCnt = in.readInt32();
		colDescArrayCnt = in.readInt32();
		colDesc = new TbColumnDesc[colDescArrayCnt];
		for (int i = 0; i < colDescArrayCnt; i++) {
			colDesc[i] = new TbColumnDesc();
			colDesc[i].deserialize(in);
		}
	}

	/**
	 * Shows only ppid, csrId and the descriptions; flag and the counts are left out.
	 */
	public String toString() {
		return "[TbMsgExecuteRsetReply]/ppid=" + Arrays.toString(ppid) + "/csrId=" + csrId + "/colDesc="
				+ Arrays.toString(colDesc) + "/\n";
	}
}
