/*
 * Header-only message: serialize writes type, body size and tsn, with no body fields after them.
 * With an empty writer the buffer holds 16 bytes, so the patched body size is 0.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsg2pcRollback extends TbMsg{

	// <Constructors> ================================
	public TbMsg2pcRollback(){
		// Type code for this message; there are no body fields, so set takes no arguments and does
		// nothing.
		msgType		= 118;
		msgBodySize   = 0;
	}
	// </Constructors> ===============================
	
	// <Methods> =====================================
	public void set() {
	}
	
	public void serialize( TbStreamDataWriter out) throws SQLException{
		out.writeInt(this.msgType, 4);
		out.writeInt(this.msgBodySize, 4);
		out.writeLong(this.tsn, 8);
		
		// patch the body size into the header (total size minus 16-byte header)
		out.reWriteInt(4, out.getBufferedDataSize()-16, 4);
	}	
	
	/**
	 * Nothing is read, since the message carries no body.
	 */
	public void deserialize( TbStreamDataReader in) throws SQLException{
		
	}
	
	/**
	 * Any two non-null instances compare equal, because the class has no fields of its own to
	 * compare.
	 */
	public boolean equals(Object obj) {
		
		if(obj == null)
			return false;
		TbMsg2pcRollback msg = (TbMsg2pcRollback)obj;
		
		return true;
	}
	
	public String toString() {
		StringBuffer str = new StringBuffer();
		
		str.append("[TbMsg2pcRollback]");
		str.append("/");

		str.append("\n");
		return str.toString();
	}
}
