/*
 * Header-only message: serialize writes type, size and tsn with no body, deserialize reads
 * nothing, and any two instances compare equal.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgCommit extends TbMsg {

	public TbMsgCommit() {
		msgType = 23;
		msgBodySize = 0;
	}

	public void set() {
	}

	/**
	 * With nothing after the header, 16 bytes are buffered and the patched body size is 16 - 16 =
	 * 0, the same as the placeholder.
	 */
	public void serialize(TbStreamDataWriter outBufWriter) throws SQLException {
		outBufWriter.writeInt(msgType, 4);
		outBufWriter.writeInt(msgBodySize, 4);
		outBufWriter.writeLong(tsn, 8);

		// patch the body size field: total written minus the 16-byte header
		outBufWriter.reWriteInt(4, outBufWriter.getBufferedDataSize() - 16, 4);
	}

	public void deserialize(TbStreamDataReader inBufReader) throws SQLException {

	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		TbMsgCommit msg = (TbMsgCommit) obj;
		return true;
	}

	public String toString() {
		StringBuffer str = new StringBuffer("[TbMsgCommit]/");
		str.append("\n");
		return str.toString();
	}
}
