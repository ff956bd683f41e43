/*
 * Carries one 32-bit cursor id. serialize writes the 16-byte header and the id, deserialize reads
 * only the id, and equals compares just that value.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgCloseCsr extends TbMsg {

	public int csrid;

	public TbMsgCloseCsr() {
		msgType = 22;
		msgBodySize = 0;
	}

	public void set(int csrid) {
		this.csrid = csrid;
	}

	public void serialize(TbStreamDataWriter outBufWriter) throws SQLException {
		outBufWriter.writeInt(msgType, 4);
		outBufWriter.writeInt(msgBodySize, 4);
		outBufWriter.writeLong(tsn, 8);

		// Worked size: 16 header bytes plus this 4-byte id leave 20 bytes buffered, so the patched
		// body size is 20 - 16 = 4.
		outBufWriter.writeInt(csrid, 4);

		// patch the body size field: total written minus the 16-byte header
		outBufWriter.reWriteInt(4, outBufWriter.getBufferedDataSize() - 16, 4);
	}

	/**
	 * Assumes the header was already read, so the first four bytes here are the id.
	 */
	public void deserialize(TbStreamDataReader inBufReader) throws SQLException {
		csrid = inBufReader.readInt32();
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		TbMsgCloseCsr msg = (TbMsgCloseCsr) obj;

		if (csrid != msg.csrid)
			return false;
		return true;
	}

	public String toString() {
		StringBuffer str = new StringBuffer("[TbMsgCloseCsr]/");
		str.append("csrid=");
		str.append(csrid);
		str.append("/");
		str.append("\n");
		return str.toString();
	}
}
