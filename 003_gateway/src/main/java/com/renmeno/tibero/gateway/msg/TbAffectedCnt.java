/*
 * Message body holding a single count, written as a 4-byte int and read back with readInt32.
 * Equality and the hash code both depend only on that count.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsgSerializable;

import java.sql.SQLException;

public class TbAffectedCnt implements TbMsgSerializable{

	// <member vars> ===============================
	public int 			cnt;
	// </member vars> ==============================
	
	// <Constructors> ================================
	public TbAffectedCnt(){}
	// </Constructors> ===============================
	
	// <Methods> =====================================
	public void set(int Cnt) {
		this.cnt 			= Cnt;
	}
	
	public void serialize( TbStreamDataWriter out) throws SQLException{
		// Four bytes here match the readInt32 in deserialize, so a serialized count round-trips
		// unchanged.
		out.writeInt(this.cnt, 4);
	}	
	
	public void deserialize( TbStreamDataReader in) throws SQLException{
		this.cnt = in.readInt32();
	}
	
	public boolean equals(Object obj) {
		
		if(!(obj instanceof TbAffectedCnt))
			return false;
		TbAffectedCnt msg = (TbAffectedCnt)obj;
		
		// cnt is the only field, so two instances with the same count are equal.
		if(this.cnt != msg.cnt)
			return false;
		
		return true;
	}
	
	public int hashCode() {
		// Returning the count keeps hashCode consistent with equals, which compares cnt alone.
		return this.cnt;
	}
	
	public String toString() {
		// Example: cnt = 5 gives "[TbAffectedCnt]/cnt=5/" followed by a newline.
		StringBuffer str = new StringBuffer();
		
		str.append("[TbAffectedCnt]");
		str.append("/");

		str.append("cnt=");
		str.append(this.cnt);
		str.append("/");

		str.append("\n");
		return str.toString();
	}
}
