/*
 * Holds one NLS setting as an int id and a string value, nested inside a session info reply. It
 * writes and reads only its own two fields, with no header.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsgSerializable;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.SQLException;

public class TbNlsParam implements TbMsgSerializable{

	public int 			nlsParamId;
	public String 		nlsParamVal;

	public void set(int NlsParamId, String NlsParamVal) {
		this.nlsParamId 	= NlsParamId;
		this.nlsParamVal 	= NlsParamVal;
	}

	/**
	 * Wire order is the id (4 bytes), then the length-prefixed value; null goes as "".
	 */
	public void serialize( TbStreamDataWriter out) throws SQLException{
		out.writeInt(this.nlsParamId, 4);
		out.writeLenAndDBEncodedPadString(GWCommon.getEmptyString(this.nlsParamVal));
	}

	public void deserialize( TbStreamDataReader in) throws SQLException{
		this.nlsParamId = in.readInt32();
		// The value's 4-byte length comes first and sizes the padded string read.
		this.nlsParamVal = in.readDBDecodedPadString(in.readInt32());
	}

	/**
	 * Ids must match and values match by Objects.equals, so two null values are equal.
	 */
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		TbNlsParam msg = (TbNlsParam)obj;
		return this.nlsParamId == msg.nlsParamId && java.util.Objects.equals(this.nlsParamVal, msg.nlsParamVal);
	}
}
