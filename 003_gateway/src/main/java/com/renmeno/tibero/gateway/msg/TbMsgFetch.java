/*
 * Holds the cursor id and row chunk count of one fetch request and moves them to and from the
 * stream. serialize writes a 16-byte header (type, body size placeholder, tsn), then the two ints,
 * then patches the size. deserialize reads only the two body ints.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgFetch extends TbMsg {

	public int csrid;
	public int fetchRowChunkCnt;

	public TbMsgFetch() {
		super();
		this.msgType = 18;
		this.msgBodySize = 0;	// calculated later
	}

	public void set(int csrid, int fetchRowChunkCnt)
	{
		this.csrid = csrid;
		this.fetchRowChunkCnt = fetchRowChunkCnt;
	}

	public void serialize(TbStreamDataWriter stream) throws SQLException {
		stream.writeInt(msgType, 4);
		stream.writeInt(msgBodySize, 4);
		stream.writeLong(tsn,8);
		stream.writeInt(csrid, 4);
		stream.writeInt(fetchRowChunkCnt, 4);
		// Patches the size field at offset 4: the 8-byte body makes a buffered size of 24, and 24
		// - 16 = 8.
		stream.reWriteInt(4, stream.getBufferedDataSize()-16, 4);
	}

	public void deserialize(TbStreamDataReader stream) throws SQLException {
		csrid = stream.readInt32();
		fetchRowChunkCnt = stream.readInt32();
	}

	/**
	 * Compares only csrid and fetchRowChunkCnt; tsn plays no part.
	 */
	public boolean equals(Object object) {
		if ( object == null )
			return(false);

		TbMsgFetch cmp= (TbMsgFetch)object;

		if(csrid != cmp.csrid) return (false);
		if(fetchRowChunkCnt != cmp.fetchRowChunkCnt) return (false);
		return(true);
	}

	public String toString() {
		StringBuffer str = new StringBuffer("[TbMsgFetch]/");
		str.append("csrid="); str.append(csrid);
		str.append("/");
		str.append("fetchRowChunkCnt="); str.append(fetchRowChunkCnt);
		str.append("/");
		str.append("\n");
		return (str.toString());
	}
}
