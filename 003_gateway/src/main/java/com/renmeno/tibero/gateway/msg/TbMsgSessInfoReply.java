/*
 * Wraps the session info reply: type, dbvarSize and a list of TbNlsParam id/value pairs. These are
 * written after the 16-byte header and read back from the body alone.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

/**
 * Reply to a logon of protocol minor 1: the gateway's NLS settings.
 */
public class TbMsgSessInfoReply extends TbMsg {

	public int type;
	public int dbvarSize;
	public int nlsDataArrayCnt;
	public TbNlsParam[] nlsData;

	public TbMsgSessInfoReply() {
		msgType = 139;
		msgBodySize = 0;
	}

	/**
	 * nlsDataArrayCnt is what serialize writes as the count; it is kept apart from nlsData.length.
	 */
	public void set(int type, int dbvarSize, int nlsDataArrayCnt, TbNlsParam[] nlsData) {
		this.type = type;
		this.dbvarSize = dbvarSize;
		this.nlsDataArrayCnt = nlsDataArrayCnt;
		this.nlsData = nlsData;
	}

	public void serialize(TbStreamDataWriter out) throws SQLException {
		out.writeInt(msgType, 4);
		out.writeInt(msgBodySize, 4);
		out.writeLong(tsn, 8);

		out.writeInt(type, 4);
		out.writeInt(dbvarSize, 4);
		out.writeInt(nlsDataArrayCnt, 4);
		// Each TbNlsParam writes its id and its length-prefixed value.
		for (int i = 0; nlsData != null && i < nlsDataArrayCnt; i++) {
			nlsData[i].serialize(out);
		}

		// patch the body size (everything after the 16-byte header) into the header
		out.reWriteInt(4, out.getBufferedDataSize() - 16, 4);
	}

	public void deserialize(TbStreamDataReader in) throws SQLException {
		type = in.readInt32();
		dbvarSize = in.readInt32();
		nlsDataArrayCnt = in.readInt32();
		// A fresh TbNlsParam is made for each entry and filled from the stream in order.
		nlsData = new TbNlsParam[nlsDataArrayCnt];
		for (int i = 0; i < nlsDataArrayCnt; i++) {
			nlsData[i] = new TbNlsParam();
			nlsData[i].deserialize(in);
		}
	}
}
