/*
 * Carries the result of preparing a statement: ppid, flag, statement type, hint, a cursor key,
 * column descriptions and bind parameter descriptions. serialize writes the 16-byte header with a
 * placeholder size, then the body in that field order, and then patches the size. deserialize
 * reads the body alone in the same order and builds fresh description arrays.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.SQLException;
import java.util.Arrays;

public class TbMsgPrepareReply extends TbMsg {

	public byte[] ppid;
	public int flag;
	public int stmtType;
	public int hint;
	public int reserved;
	public String csrKey;
	public int colDescArrayCnt;
	public TbColumnDesc[] colDesc;
	public int bindParamDescArrayCnt;
	public TbBindParamDesc[] bindParamDesc;

	public TbMsgPrepareReply() {
		ppid = new byte[8];
		msgType = 4;
		msgBodySize = 0;
	}

	/**
	 * Stores every argument as given; ppid and the arrays are shared with the caller, not copied.
	 */
	public void set(byte[] ppid, int flag, int stmtType, int hint, int reserved, String csrKey,
			int colDescArrayCnt, TbColumnDesc[] colDesc, int bindParamDescArrayCnt, TbBindParamDesc[] bindParamDesc) {
		this.ppid = ppid;
		this.flag = flag;
		this.stmtType = stmtType;
		this.hint = hint;
		this.reserved = reserved;
		this.csrKey = csrKey;
		this.colDescArrayCnt = colDescArrayCnt;
		this.colDesc = colDesc;
		this.bindParamDescArrayCnt = bindParamDescArrayCnt;
		this.bindParamDesc = bindParamDesc;
	}

	/**
	 * ppid (8 raw bytes), four ints, the cursor key, then each array as a count and its items.
	 */
	public void serialize(TbStreamDataWriter out) throws SQLException {
		out.writeInt(msgType, 4);
		out.writeInt(msgBodySize, 4);
		out.writeLong(tsn, 8);

		out.writeBytes(ppid);
		out.writeInt(flag, 4);
		out.writeInt(stmtType, 4);
		out.writeInt(hint, 4);
		out.writeInt(reserved, 4);
		out.writeLenAndDBEncodedPadString(GWCommon.getEmptyString(csrKey));
		out.writeInt(colDescArrayCnt, 4);
		for (int i = 0; colDesc != null && i < colDescArrayCnt; i++) {
			colDesc[i].serialize(out);
		}
		out.writeInt(bindParamDescArrayCnt, 4);
		for (int i = 0; bindParamDesc != null && i < bindParamDescArrayCnt; i++) {
			bindParamDesc[i].serialize(out);
		}

		// patch the body size (everything after the 16-byte header) into the header
		out.reWriteInt(4, out.getBufferedDataSize() - 16, 4);
	}

	public void deserialize(TbStreamDataReader in) throws SQLException {
		// Reads into the existing ppid array, which the constructor allocates with 8 bytes.
		in.readBytes(ppid, 0, 8);
		flag = in.readInt32();
		stmtType = in.readInt32();
		hint = in.readInt32();
		reserved = in.readInt32();
		// The cursor key's 4-byte length is read first and sizes the padded string read.
		csrKey = in.readDBDecodedPadString(in.readInt32());
		colDescArrayCnt = in.readInt32();
		// Arrays are sized from counts read off the wire, so a count of 0 gives an empty array,
		// not null.
		colDesc = new TbColumnDesc[colDescArrayCnt];
		for (int i = 0; i < colDescArrayCnt; i++) {
			colDesc[i] = new TbColumnDesc();
			colDesc[i].deserialize(in);
		}
		bindParamDescArrayCnt = in.readInt32();
		bindParamDesc = new TbBindParamDesc[bindParamDescArrayCnt];
		for (int i = 0; i < bindParamDescArrayCnt; i++) {
			bindParamDesc[i] = new TbBindParamDesc();
			bindParamDesc[i].deserialize(in);
		}
	}

	/**
	 * Lists ppid, csrKey and both description arrays; flag, stmtType, hint and reserved are left
	 * out.
	 */
	public String toString() {
		return "[TbMsgPrepareReply]/ppid=" + Arrays.toString(ppid) + "/csrKey=" + csrKey + "/colDesc="
				+ Arrays.toString(colDesc) + "/bindParamDesc=" + Arrays.toString(bindParamDesc) + "/\n";
	}
}
