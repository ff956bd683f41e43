/*
 * Describes one bind parameter by its type code and its placeholder name. On the wire the 4-byte
 * type comes first, followed by the name as a length field and the encoded padded string.
 * deserialize reads the same fields in the same order, and equals compares both fields with a
 * null-safe check on the name.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsgSerializable;

import java.sql.SQLException;

public class TbBindParamDesc implements TbMsgSerializable{

	// <member vars> ===============================
	public int 			type;
	public String 		placeHolderName;
	// </member vars> ==============================
	
	// <Constructors> ================================
	public TbBindParamDesc(){}
	// </Constructors> ===============================
	
	// <Methods> =====================================
	public void set(int Type, String PlaceHolderName) {
		this.type 			= Type;
		this.placeHolderName = PlaceHolderName;
	}
	
	/**
	 * Field order here must match deserialize: type first, then the name; swapping them would
	 * misread every later byte.
	 */
	public void serialize( TbStreamDataWriter out) throws SQLException{
		out.writeInt(this.type, 4);
		// A null name is sent as an empty string, so the length field is always written and the
		// reader always has one to read.
		if(this.placeHolderName != null)
			out.writeLenAndDBEncodedPadString(this.placeHolderName);
		else
			out.writeLenAndDBEncodedPadString("");
	}	
	
	public void deserialize( TbStreamDataReader in) throws SQLException{
		this.type = in.readInt32();
		// The name's length is read first and then handed to readDBDecodedPadString to read the
		// name itself.
		int placeHolderNameLen = in.readInt32();
		this.placeHolderName = in.readDBDecodedPadString(placeHolderNameLen);
	}
	
	public boolean equals(Object obj) {
		
		if(obj == null)
			return false;
		TbBindParamDesc msg = (TbBindParamDesc)obj;
		
		if(this.type != msg.type)
			return false;
		// Both names null counts as a match, exactly one null as a mismatch, and otherwise
		// String.equals decides.
		if((this.placeHolderName == null && msg.placeHolderName != null) || (this.placeHolderName != null && msg.placeHolderName == null))
			return false;
		else if(this.placeHolderName != null && msg.placeHolderName != null) {
			if(this.placeHolderName.equals(msg.placeHolderName) == false)
				return false;
		}
		
		return true;
	}
	
	public String toString() {
		// Example: type 2 with name "p1" gives "[TbBindParamDesc]/type=2/placeHolderName=p1/"
		// followed by a newline; a null name prints as "null".
		StringBuffer str = new StringBuffer();
		
		str.append("[TbBindParamDesc]");
		str.append("/");

		str.append("type=");
		str.append(this.type);
		str.append("/");

		str.append("placeHolderName=");
		str.append(this.placeHolderName);
		str.append("/");

		str.append("\n");
		return str.toString();
	}
}
