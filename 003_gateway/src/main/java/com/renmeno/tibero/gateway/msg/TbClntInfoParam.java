/*
 * Holds one client info setting, an int id with a string value, as an item nested in other
 * messages. It writes and reads only its own two fields, with no message header.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsgSerializable;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.SQLException;

public class TbClntInfoParam implements TbMsgSerializable{

	public int 			clntParamId;
	public String 		clntParamVal;

	public void set(int ClntParamId, String ClntParamVal) {
		this.clntParamId 	= ClntParamId;
		this.clntParamVal 	= ClntParamVal;
	}

	/**
	 * Wire order is the id (4 bytes), then the length-prefixed value; null goes as "".
	 */
	public void serialize( TbStreamDataWriter out) throws SQLException{
		out.writeInt(this.clntParamId, 4);
		out.writeLenAndDBEncodedPadString(GWCommon.getEmptyString(this.clntParamVal));
	}

	public void deserialize( TbStreamDataReader in) throws SQLException{
		this.clntParamId = in.readInt32();
		// The 4-byte length is read first and tells how many padded bytes hold the text.
		this.clntParamVal = in.readDBDecodedPadString(in.readInt32());
	}

	/**
	 * Ids must match and values match by Objects.equals, so two null values count as equal.
	 */
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		TbClntInfoParam msg = (TbClntInfoParam)obj;
		return this.clntParamId == msg.clntParamId && java.util.Objects.equals(this.clntParamVal, msg.clntParamVal);
	}
}
