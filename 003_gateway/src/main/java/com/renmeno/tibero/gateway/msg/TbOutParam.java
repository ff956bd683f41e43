package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsgSerializable;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

/**
 * One OUT parameter value of an execute-call reply.
 */
public class TbOutParam implements TbMsgSerializable{

	public int 			dataType;
	public byte[] 		dataValue;
	public int			dataValueLen;
	public int 			flag;
	public String 		paramName;

	public void set(int DataType, byte[] DataValue, int DataValueLen, int Flag, String ParamName) {
		this.dataType 		= DataType;
		this.dataValue 		= DataValue;
		this.dataValueLen 	= DataValueLen;
		this.flag 			= Flag;
		this.paramName 		= ParamName;
	}

	/**
	 * Wire order is the type (4 bytes), the value as bind data (a zero-length value goes as
	 * NULL), the flag (4 bytes) and the length-prefixed name ("" for null).
	 */
	public void serialize( TbStreamDataWriter out) throws SQLException{
		out.writeInt(this.dataType, 4);
		out.writeRpcolData(this.dataValue, this.dataValueLen);
		out.writeInt(this.flag, 4);
		out.writeLenAndDBEncodedPadString(GWCommon.getEmptyString(this.paramName));
	}

	/**
	 * The value comes back without its length header; NULL gives an empty value.
	 */
	public void deserialize( TbStreamDataReader in) throws SQLException{
		this.dataType = in.readInt32();
		byte[] col = in.readRpcolData();
		int rpcolLen = (0xFF & col[0]) > 250 ? 3 : 1;
		this.dataValueLen = GWCommon.getRpLen(col);
		this.dataValue = Arrays.copyOfRange(col, rpcolLen, rpcolLen + this.dataValueLen);
		this.flag = in.readInt32();
		this.paramName = in.readDBDecodedPadString(in.readInt32());
	}

	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		TbOutParam msg = (TbOutParam)obj;
		return this.dataType == msg.dataType && Arrays.equals(this.dataValue, msg.dataValue)
				&& this.flag == msg.flag && Objects.equals(this.paramName, msg.paramName);
	}
}
