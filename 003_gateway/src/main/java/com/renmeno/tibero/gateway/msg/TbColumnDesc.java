/*
 * Describes one result column by name, data type, precision, scale, etcMeta and maximum size.
 * serialize writes the name as a length field plus encoded padded string, then the five ints at 4
 * bytes each in fixed order. deserialize reads the fields back in exactly that order, so the two
 * methods must change together. equals compares every field, treating the name in a null-safe way.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsgSerializable;

import java.sql.SQLException;

public class TbColumnDesc implements TbMsgSerializable{

	// <member vars> ===============================
	public String 		name;
	public int 			dataType;
	public int 			precision;
	public int 			scale;
	public int 			etcMeta;
	public int 			maxSize;
	// </member vars> ==============================
	
	// <Constructors> ================================
	public TbColumnDesc(){}
	// </Constructors> ===============================
	
	// <Methods> =====================================
	public void set(String Name, int DataType, int Precision, int Scale, int EtcMeta, int MaxSize) {
		// set assigns fields only; nothing is validated or written until serialize is called.
		this.name 			= Name;
		this.dataType 		= DataType;
		this.precision 		= Precision;
		this.scale 			= Scale;
		this.etcMeta 			= EtcMeta;
		this.maxSize 			= MaxSize;
	}
	
	public void serialize( TbStreamDataWriter out) throws SQLException{
		// A null name is written as an empty string so the length field is still present for
		// deserialize.
		if(this.name != null)
		out.writeLenAndDBEncodedPadString(this.name);
		else
			out.writeLenAndDBEncodedPadString("");
		// These five writes follow the same order as the reads in deserialize; reordering either
		// side would put, for example, precision into scale.
		out.writeInt(this.dataType, 4);
		out.writeInt(this.precision, 4);
		out.writeInt(this.scale, 4);
		out.writeInt(this.etcMeta, 4);
		out.writeInt(this.maxSize, 4);
	}	
	
	public void deserialize( TbStreamDataReader in) throws SQLException{
		// The name's length comes first on the wire and tells readDBDecodedPadString how much to
		// read for the name.
		int nameLen = in.readInt32();
		this.name = in.readDBDecodedPadString(nameLen);
		this.dataType = in.readInt32();
		this.precision = in.readInt32();
		this.scale = in.readInt32();
		this.etcMeta = in.readInt32();
		this.maxSize = in.readInt32();
	}
	
	public boolean equals(Object obj) {
		
		if(obj == null)
			return false;
		TbColumnDesc msg = (TbColumnDesc)obj;
		
		// Both names null counts as a match, exactly one null as a mismatch, and otherwise
		// String.equals decides; the int fields are then checked in order, and the first
		// difference returns false.
		if((this.name == null && msg.name != null) || (this.name != null && msg.name == null))
			return false;
		else if(this.name != null && msg.name != null) {
			if(this.name.equals(msg.name) == false)
				return false;
		}
		if(this.dataType != msg.dataType)
			return false;
		if(this.precision != msg.precision)
			return false;
		if(this.scale != msg.scale)
			return false;
		if(this.etcMeta != msg.etcMeta)
			return false;
		if(this.maxSize != msg.maxSize)
			return false;
		
		return true;
	}
	
	public String toString() {
		// Example: name "ID", dataType 1, precision 10, scale 0, etcMeta 0, maxSize 22 gives
		// "[TbColumnDesc]/name=ID/dataType=1/precision=10/scale=0/etcMeta=0/maxSize=22/" followed
		// by a newline.
		StringBuffer str = new StringBuffer();
		
		str.append("[TbColumnDesc]");
		str.append("/");

		str.append("name=");
		str.append(this.name);
		str.append("/");

		str.append("dataType=");
		str.append(this.dataType);
		str.append("/");

		str.append("precision=");
		str.append(this.precision);
		str.append("/");

		str.append("scale=");
		str.append(this.scale);
		str.append("/");

		str.append("etcMeta=");
		str.append(this.etcMeta);
		str.append("/");

		str.append("maxSize=");
		str.append(this.maxSize);
		str.append("/");

		str.append("\n");
		return str.toString();
	}
}
