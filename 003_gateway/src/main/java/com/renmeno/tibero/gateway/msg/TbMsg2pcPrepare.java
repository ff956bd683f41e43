/*
 * Message carrying a database name and an int flag behind a 16-byte header of type, body size and
 * tsn. serialize writes the body size as 0, appends the body, then patches the real size from the
 * buffer length. deserialize reads the body fields only, in the order serialize writes them.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsg2pcPrepare extends TbMsg{

	// <member vars> ===============================
	public String 		dbName;
	public int 			isCpsBranch;
	// </member vars> ==============================
	
	// <Constructors> ================================
	public TbMsg2pcPrepare(){
		// Type code for this message; the body size is filled in later by serialize.
		msgType		= 116;
		msgBodySize   = 0;
	}
	// </Constructors> ===============================
	
	// <Methods> =====================================
	public void set(String DbName, int ValueOfIsCpsBranch) {
		this.dbName 		= DbName;
		this.isCpsBranch 	= ValueOfIsCpsBranch;
	}
	
	public void serialize( TbStreamDataWriter out) throws SQLException{
		out.writeInt(this.msgType, 4);
		// Placeholder value, overwritten by the reWriteInt call once the body length is known.
		out.writeInt(this.msgBodySize, 4);
		out.writeLong(this.tsn, 8);
		// A null dbName is written as an empty string, so the length field is still emitted and
		// the body layout stays fixed.
		if(this.dbName != null)
		out.writeLenAndDBEncodedPadString(this.dbName);
		else
			out.writeLenAndDBEncodedPadString("");
		// With an empty writer, the patched body size equals the name's length field plus its
		// encoded bytes plus these 4 bytes.
		out.writeInt(this.isCpsBranch, 4);
		
		// patch the body size into the header (total size minus 16-byte header)
		out.reWriteInt(4, out.getBufferedDataSize()-16, 4);
	}	
	
	public void deserialize( TbStreamDataReader in) throws SQLException{
		// The name length is read first, then used to read the name, then the int flag follows.
		int dbNameLen = in.readInt32();
		this.dbName = in.readDBDecodedPadString(dbNameLen);
		this.isCpsBranch = in.readInt32();
		
	}
	
	public boolean equals(Object obj) {
		
		if(obj == null)
			return false;
		TbMsg2pcPrepare msg = (TbMsg2pcPrepare)obj;
		
		// Both names null counts as a match, exactly one null as a mismatch; isCpsBranch is
		// checked only after the names agree.
		if((this.dbName == null && msg.dbName != null) || (this.dbName != null && msg.dbName == null))
			return false;
		else if(this.dbName != null && msg.dbName != null) {
			if(this.dbName.equals(msg.dbName) == false)
				return false;
		}
		if(this.isCpsBranch != msg.isCpsBranch)
			return false;
		
		return true;
	}
	
	public String toString() {
		StringBuffer str = new StringBuffer();
		
		str.append("[TbMsg2pcPrepare]");
		str.append("/");

		str.append("dbName=");
		str.append(this.dbName);
		str.append("/");

		str.append("isCpsBranch=");
		str.append(this.isCpsBranch);
		str.append("/");

		str.append("\n");
		return str.toString();
	}
}
