/*
 * Message with one int body field. serialize writes a 16-byte header (type, body size, tsn) and
 * then the body. It writes a zero body size first and patches the real size in once the body is in
 * the buffer. deserialize reads only the body field, so the caller must already have consumed the
 * header.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsg2pcCommit extends TbMsg{

	// <member vars> ===============================
	public int 			isCpsBranch;
	// </member vars> ==============================
	
	// <Constructors> ================================
	public TbMsg2pcCommit(){
		// Type code written first in the header; msgBodySize starts at 0 and is corrected during
		// serialize.
		msgType		= 117;
		msgBodySize   = 0;
	}
	// </Constructors> ===============================
	
	// <Methods> =====================================
	public void set(int ValueOfIsCpsBranch) {
		this.isCpsBranch 	= ValueOfIsCpsBranch;
	}
	
	public void serialize( TbStreamDataWriter out) throws SQLException{
		// Example with an empty writer: 4 + 4 + 8 header bytes plus the 4-byte isCpsBranch make 20
		// buffered bytes, so 4 is rewritten at offset 4.
		out.writeInt(this.msgType, 4);
		out.writeInt(this.msgBodySize, 4);
		out.writeLong(this.tsn, 8);
		out.writeInt(this.isCpsBranch, 4);
		
		// patch the body size into the header (total size minus 16-byte header)
		out.reWriteInt(4, out.getBufferedDataSize()-16, 4);
	}	
	
	public void deserialize( TbStreamDataReader in) throws SQLException{
		// Reads only isCpsBranch; the stream must already be positioned past the header.
		this.isCpsBranch = in.readInt32();
		
	}
	
	public boolean equals(Object obj) {
		
		if(obj == null)
			return false;
		TbMsg2pcCommit msg = (TbMsg2pcCommit)obj;
		
		// Only isCpsBranch is compared; the header fields inherited from TbMsg do not take part.
		if(this.isCpsBranch != msg.isCpsBranch)
			return false;
		
		return true;
	}
	
	public String toString() {
		StringBuffer str = new StringBuffer();
		
		str.append("[TbMsg2pcCommit]");
		str.append("/");

		str.append("isCpsBranch=");
		str.append(this.isCpsBranch);
		str.append("/");

		str.append("\n");
		return str.toString();
	}
}
