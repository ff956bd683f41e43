/*
 * Reply message with one int flag behind a 16-byte header of type, body size and tsn. serialize
 * writes a zero body size, adds the flag, then patches the size from the buffer length.
 * deserialize reads just the flag, so the header must already have been read.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsg2pcRdonlyReply extends TbMsg{

	// <member vars> ===============================
	public int 			flag;
	// </member vars> ==============================
	
	// <Constructors> ================================
	public TbMsg2pcRdonlyReply(){
		// Type code written first by serialize; msgBodySize is a placeholder until serialize
		// patches it.
		msgType		= 119;
		msgBodySize   = 0;
	}
	// </Constructors> ===============================
	
	// <Methods> =====================================
	public void set(int Flag) {
		this.flag 			= Flag;
	}
	
	public void serialize( TbStreamDataWriter out) throws SQLException{
		// Example with an empty writer: 16 header bytes plus the 4-byte flag make 20 buffered
		// bytes, so the body size becomes 4.
		out.writeInt(this.msgType, 4);
		out.writeInt(this.msgBodySize, 4);
		out.writeLong(this.tsn, 8);
		out.writeInt(this.flag, 4);
		
		// patch the body size into the header (total size minus 16-byte header)
		out.reWriteInt(4, out.getBufferedDataSize()-16, 4);
	}	
	
	public void deserialize( TbStreamDataReader in) throws SQLException{
		// Reads the body only; the reader must already be positioned past the header.
		this.flag = in.readInt32();
		
	}
	
	public boolean equals(Object obj) {
		
		if(obj == null)
			return false;
		TbMsg2pcRdonlyReply msg = (TbMsg2pcRdonlyReply)obj;
		
		// The flag is the only field compared; tsn and the other header fields are ignored.
		if(this.flag != msg.flag)
			return false;
		
		return true;
	}
	
	public String toString() {
		StringBuffer str = new StringBuffer();
		
		str.append("[TbMsg2pcRdonlyReply]");
		str.append("/");

		str.append("flag=");
		str.append(this.flag);
		str.append("/");

		str.append("\n");
		return str.toString();
	}
}
