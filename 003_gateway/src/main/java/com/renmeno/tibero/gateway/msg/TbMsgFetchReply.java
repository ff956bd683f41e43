package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

/**
 * Reply to a fetch. When rowCnt > 0, rowChunkSize bytes of row chunk follow it on the wire; the
 * body size does not count them.
 */
public class TbMsgFetchReply extends TbMsg {

	public int rowCnt;
	public int isFetchCompleted;
	public int rowChunkSize;

	public TbMsgFetchReply() {
		msgType = 19;
		msgBodySize = 0;
	}

	public void serialize(TbStreamDataWriter out) throws SQLException {
		out.writeInt(msgType, 4);
		out.writeInt(msgBodySize, 4);
		out.writeLong(tsn, 8);

		out.writeInt(rowCnt, 4);
		out.writeInt(isFetchCompleted, 4);
		out.writeInt(rowChunkSize, 4);

		// patch the body size (everything after the 16-byte header) into the header
		out.reWriteInt(4, out.getBufferedDataSize() - 16, 4);
	}

	public void deserialize(TbStreamDataReader in) throws SQLException {
		rowCnt = in.readInt32();
		isFetchCompleted = in.readInt32();
		rowChunkSize = in.readInt32();
	}
}
