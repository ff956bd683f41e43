package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsgError;

import java.sql.SQLException;

/**
 * Error reply; TbMsgError.serialize(SQLException, writer) lays out its body.
 */
public class TbMsgEreply extends TbMsgError {

	public int errCode;
	public String sqlState;
	public String errMsg;

	public TbMsgEreply() {
		msgType = 76;
		msgBodySize = 0;
	}

	/**
	 * Writes the error read by deserialize; without one, the body carries no error stack.
	 */
	public void serialize(TbStreamDataWriter writer) throws SQLException {
		serialize(errMsg == null ? null : new SQLException(errMsg, sqlState, errCode), writer);
	}

	/**
	 * The body starts with the flag and the error stack length (0 when no error was sent).
	 */
	public void deserialize(TbStreamDataReader reader) throws SQLException {
		reader.readInt32();
		if (reader.readInt32() > 0) {
			readErrorStackInfo(reader);
		}
	}

	/**
	 * Skips the stack's fixed fields up to the error code, then reads the fixed-width SQLSTATE
	 * (6 bytes) and message (712 bytes), both zero-padded.
	 */
	protected void readErrorStackInfo(TbStreamDataReader reader) throws SQLException {
		reader.readBytes(new byte[28], 0, 28);
		errCode = reader.readInt32();
		reader.readBytes(new byte[9], 0, 9);
		sqlState = reader.readDBDecodedString(6).replace("\u0000", "");
		errMsg = reader.readDBDecodedString(712).replace("\u0000", "");
	}
}
