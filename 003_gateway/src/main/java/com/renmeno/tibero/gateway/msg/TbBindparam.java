/*
 * Carries one bind value as a 4-byte flag followed by raw data bytes. The length sent with the
 * bytes comes from dataValueLen, which is supplied through set alongside the array. deserialize
 * fills only flag and dataValue, so dataValueLen keeps whatever value it had. equals and toString
 * look at the flag and the bytes but not at dataValueLen.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsgSerializable;

import java.sql.SQLException;

public class TbBindparam implements TbMsgSerializable{

	// <member vars> ===============================
	public int 			flag;
	/**
	 * Raw bytes of the bound value; dataValueLen gives the length written with them.
	 */
	public byte[] 		dataValue;
	///////////////////////////// custom
	public int			dataValueLen; 
	// </member vars> ==============================
	
	// <Constructors> ================================
	public TbBindparam(){}
	// </Constructors> ===============================
	
	// <Methods> =====================================
	public void set(int Flag, byte[] DataValue, int DataValueLen) {
		this.flag 			= Flag;
		this.dataValue 		= DataValue;
		this.dataValueLen   = DataValueLen;
	}
	
	public void serialize( TbStreamDataWriter out) throws SQLException{
		out.writeInt(this.flag, 4);
		
		// The array and dataValueLen are passed together, so set must have been given a length
		// that matches the bytes meant to be sent.
		out.writeRpcolData(this.dataValue, this.dataValueLen);
	}	
	
	public void deserialize( TbStreamDataReader in) throws SQLException{
		this.flag = in.readInt32();
		
		this.dataValue = in.readRpcolData();
	}
	
	public boolean equals(Object obj) {
		
		if(obj == null)
			return false;
		TbBindparam msg = (TbBindparam)obj;
		
		if(this.flag != msg.flag)
			return false;
		// Null-safe check: both arrays null counts as a match, exactly one null as a mismatch.
		if((this.dataValue == null && msg.dataValue != null) || (this.dataValue != null && msg.dataValue == null))
			return false;
		else if(this.dataValue != null && msg.dataValue != null) {
			// Lengths are compared first, so the byte loop never indexes past the shorter array.
			if(this.dataValue.length != msg.dataValue.length)
				return false;
			else {
				for(int i = 0; i<msg.dataValue.length;i++) {
					if(this.dataValue[i] != msg.dataValue[i])
						return false;
				}
			}
		}
		
		return true;
	}
	
	public String toString() {
		StringBuffer str = new StringBuffer();
		
		str.append("[TbBindparam]");
		str.append("/");

		str.append("flag=");
		str.append(this.flag);
		str.append("/");

		str.append("dataValue=");
		if(this.dataValue != null) {
			// Each byte prints as a signed decimal, e.g. {1, -1} gives "dataValue=1/-1/".
			for(int i = 0 ; i<this.dataValue.length;i++) {
				str.append(this.dataValue[i]);
				str.append("/");
			}
		} else {
			str.append("null");
			str.append("/");
		}

		str.append("\n");
		return str.toString();
	}
}
