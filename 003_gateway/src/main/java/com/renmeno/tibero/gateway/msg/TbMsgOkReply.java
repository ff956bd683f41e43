/*
 * Carries an optional warning text in a reply and moves it to and from the stream. serialize
 * writes the 16-byte header, then the text as a length plus a database-encoded padded string, then
 * patches the body size. deserialize reads the length and decodes that many bytes.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgOkReply extends TbMsg {

	public String warningMsg;

	public TbMsgOkReply() {
		super();
		this.msgType = 75;
		this.msgBodySize = 0;	// calculated later
	}

	public void set(String warningMsg)
	{
		this.warningMsg = warningMsg;
	}

	public void serialize(TbStreamDataWriter stream) throws SQLException {
		stream.writeInt(msgType, 4);
		stream.writeInt(msgBodySize, 4);
		stream.writeLong(tsn,8);
		// A null warning is written as an empty string, so on the wire it looks the same as an
		// empty warning.
		if ( warningMsg != null )
			stream.writeLenAndDBEncodedPadString(warningMsg);
		else
			stream.writeLenAndDBEncodedPadString("");
		stream.reWriteInt(4, stream.getBufferedDataSize()-16, 4);
	}

	public void deserialize(TbStreamDataReader stream) throws SQLException {
		int warningMsgLen = 0;
		warningMsgLen = stream.readInt32();
		warningMsg = stream.readDBDecodedPadString(warningMsgLen);
	}

	public boolean equals(Object object) {
		if ( object == null )
			return(false);

		TbMsgOkReply cmp= (TbMsgOkReply)object;

		// Two nulls count as equal; one null and one non-null do not.
		if((this.warningMsg == null && cmp.warningMsg != null) ||
		   (this.warningMsg != null && cmp.warningMsg == null)) return (false);
		if(this.warningMsg != null && cmp.warningMsg != null) {
			if(!this.warningMsg.equals(cmp.warningMsg)) return (false);
		}

		return(true);
	}

	public String toString() {
		StringBuffer str = new StringBuffer("[TbMsgOkReply]/");
		str.append("warningMsg="); str.append(warningMsg);
		str.append("/");
		str.append("\n");
		return (str.toString());
	}
}
