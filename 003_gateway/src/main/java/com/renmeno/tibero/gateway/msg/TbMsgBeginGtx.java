/*
 * Encodes and decodes a message whose body is a single length-prefixed string, the gxid. serialize
 * writes the 16-byte header and that string; deserialize reads only the string, so the caller must
 * already have consumed the header. equals and toString cover just gxid.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgBeginGtx extends TbMsg {

	public String gxid;

	public TbMsgBeginGtx() {
		msgType = 115;
		msgBodySize = 0;
	}

	public void set(String gxid) {
		this.gxid = gxid;
	}

	public void serialize(TbStreamDataWriter outBufWriter) throws SQLException {
		outBufWriter.writeInt(msgType, 4);
		outBufWriter.writeInt(msgBodySize, 4);
		outBufWriter.writeLong(tsn, 8);

		// A null gxid is sent like an empty string, so the receiver sees no difference between
		// them.
		if (gxid != null) {
			outBufWriter.writeLenAndDBEncodedPadString(gxid);
		} else {
			outBufWriter.writeLenAndDBEncodedPadString("");
		}

		// patch the body size field: total written minus the 16-byte header
		outBufWriter.reWriteInt(4, outBufWriter.getBufferedDataSize() - 16, 4);
	}

	/**
	 * Reads a 32-bit length and hands it to readDBDecodedPadString, matching the length-prefixed
	 * form serialize writes.
	 */
	public void deserialize(TbStreamDataReader inBufReader) throws SQLException {

		int len;
		len = inBufReader.readInt32();
		gxid = inBufReader.readDBDecodedPadString(len);
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		TbMsgBeginGtx msg = (TbMsgBeginGtx) obj;

		if ((gxid == null && msg.gxid != null) || (gxid != null && msg.gxid == null)) {
			return false;
		}
		if (gxid != null && msg.gxid != null && (!gxid.equals(msg.gxid))) {
			return false;
		}
		return true;
	}

	public String toString() {
		StringBuffer str = new StringBuffer("[TbMsgBeginGtx]/");
		str.append("gxid=");
		str.append(gxid);
		str.append("/");
		str.append("\n");
		return str.toString();
	}
}
