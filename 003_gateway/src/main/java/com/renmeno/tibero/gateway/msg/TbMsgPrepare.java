/*
 * Carries the SQL text of a prepare request. serialize writes the type, a size placeholder and tsn
 * as a 16-byte header, then the length-prefixed encoded SQL, and finally overwrites the
 * placeholder with the body length. deserialize reads the length and then the SQL.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgPrepare extends TbMsg {

	public String sql;

	public TbMsgPrepare() {
		super();
		this.msgType = 3;
		this.msgBodySize = 0;	// calculated later
	}

	public void set(String sql)
	{
		this.sql = sql;
	}

	public void serialize(TbStreamDataWriter stream) throws SQLException {
		stream.writeInt(msgType, 4);
		stream.writeInt(msgBodySize, 4);
		stream.writeLong(tsn,8);
		if ( sql != null )
			stream.writeLenAndDBEncodedPadString(sql);
		else
			stream.writeLenAndDBEncodedPadString("");
		// The body length is the buffered size minus the 16 header bytes, written back into the
		// 4-byte field at offset 4.
		stream.reWriteInt(4, stream.getBufferedDataSize()-16, 4);
	}

	public void deserialize(TbStreamDataReader stream) throws SQLException {
		int sqlLen = 0;
		sqlLen = stream.readInt32();
		sql = stream.readDBDecodedPadString(sqlLen);
	}

	public boolean equals(Object object) {
		if ( object == null )
			return(false);

		// Only sql is compared; tsn plays no part.
		TbMsgPrepare cmp= (TbMsgPrepare)object;

		if((this.sql == null && cmp.sql != null) ||
		   (this.sql != null && cmp.sql == null)) return (false);
		if(this.sql != null && cmp.sql != null) {
			if(!this.sql.equals(cmp.sql)) return (false);
		}

		return(true);
	}

	public String toString() {
		StringBuffer str = new StringBuffer("[TbMsgPrepare]/");
		str.append("sql="); str.append(sql);
		str.append("/");
		str.append("\n");
		return (str.toString());
	}
}
