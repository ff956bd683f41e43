/*
 * Builds and parses the batch update reply. serialize writes the 16-byte header with a zero size
 * word, then the body, then patches in the real size. deserialize starts at flag, so the header
 * must already be past when it is called.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.SQLException;

/**
 * Reply once all rows of a batch update have arrived: affected counts, then error information as
 * a length and padded bytes.
 */
public class TbMsgBatchUpdateReply extends TbMsg {

	public int flag;
	public int affectedCntArrayCnt;
	public TbAffectedCnt[] affectedCnt;
	public byte[] errInfo;
	public int errInfoLen;

	public TbMsgBatchUpdateReply() {
		msgType = 32;
		msgBodySize = 0;
	}

	public void set(int flag, int affectedCntArrayCnt, TbAffectedCnt[] affectedCnt, byte[] errInfo, int errInfoLen) {
		this.flag = flag;
		this.affectedCntArrayCnt = affectedCntArrayCnt;
		this.affectedCnt = affectedCnt;
		this.errInfo = errInfo;
		this.errInfoLen = errInfoLen;
	}

	public void serialize(TbStreamDataWriter out) throws SQLException {
		out.writeInt(msgType, 4);
		out.writeInt(msgBodySize, 4);
		out.writeLong(tsn, 8);

		out.writeInt(flag, 4);
		out.writeInt(affectedCntArrayCnt, 4);
		// Items are written only when the array is set, but the count is written as given either
		// way.
		for (int i = 0; affectedCnt != null && i < affectedCntArrayCnt; i++) {
			affectedCnt[i].serialize(out);
		}
		out.writeInt(errInfoLen, 4);
		out.writePadBytes(errInfo, 0, errInfoLen);

		// patch the body size (everything after the 16-byte header) into the header
		out.reWriteInt(4, out.getBufferedDataSize() - 16, 4);
	}

	public void deserialize(TbStreamDataReader in) throws SQLException {
		flag = in.readInt32();
		affectedCntArrayCnt = in.readInt32();
		// The array is sized from the count just read, so a count of 0 leaves an empty, non-null
		// array.
		affectedCnt = new TbAffectedCnt[affectedCntArrayCnt];
		for (int i = 0; i < affectedCntArrayCnt; i++) {
			affectedCnt[i] = new TbAffectedCnt();
			affectedCnt[i].deserialize(in);
		}
		errInfoLen = in.readInt32();
		errInfo = new byte[errInfoLen];
		in.readBytes(errInfo, 0, errInfoLen);
		// Skips the padding that writePadBytes added after the error bytes, so the reader ends
		// past the whole padded field.
		int padLen = GWCommon.getPadLength(errInfoLen);
		in.readBytes(new byte[padLen], 0, padLen);
	}
}
