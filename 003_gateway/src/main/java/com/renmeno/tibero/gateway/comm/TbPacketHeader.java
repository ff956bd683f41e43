/*
 * Holds one 80-byte protocol packet header: twelve 4-byte integer slots (bytes 0 to 47) followed
 * by a 32-byte string area (bytes 48 to 79). A field id times 4 gives its byte offset, and
 * GWCommon converts between ints and bytes, so every accessor reads or writes the one shared array
 * directly. init zeroes the buffer and stamps the magic number, type, length and client id.
 * getBytes exposes the live array for sending or receiving.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.SQLException;

/**
 * tb protocol 의 message header
 * 
 * 4 byte 단위로 field를 관리한다 
 * 
 */
public class TbPacketHeader 
{
	/**
	 * 12 int slots × 4 bytes = 48, plus the 32-byte string area = 80.
	 */
	public static final int  HEADER_SIZE     	 = 80;
	private static final int STR_FIELD_SIZE 	 = 32;

	private static final int MAGIC_FIELD		 = 0;
	private static final int MSGTYPE_FIELD		 = 1;
	private static final int MSGLEN_FIELD 		 = 2;
	private static final int RCODE_FIELD		 = 3;
	private static final int CLID_FIELD			 = 4;
	private static final int ASIZE_FIELD		 = 5;
	private static final int FLD1_FIELD		 	 = 6;
	private static final int FLD2_FIELD		 	 = 7;
	private static final int FLD3_FIELD		 	 = 8;
	private static final int FLD4_FIELD		 	 = 9;
	private static final int FLD5_FIELD		 	 = 10;
	private static final int FLD6_FIELD		 	 = 11;
	/**
	 * Slot 12 marks where the string area begins: 12 × 4 = byte 48.
	 */
	private static final int STR_FIELD		 	 = 12;
	
	
	private byte[] header = new byte[HEADER_SIZE];
	
	
	/**
	 * Debug text; the string area is decoded with the platform default charset, trailing zero
	 * bytes included.
	 */
	public String ToString()
	{
		StringBuffer buf = new StringBuffer(64);
		buf.append("magic[").append(getIntField(MAGIC_FIELD)).append("]");
		buf.append("msgtype[").append(getIntField(MSGTYPE_FIELD)).append("]");
		buf.append("msglen[").append(getIntField(MSGLEN_FIELD)).append("]");
		buf.append("rcode[").append(getIntField(RCODE_FIELD)).append("]");
		buf.append("clid[").append(getIntField(CLID_FIELD)).append("]");
		buf.append("asize[").append(getIntField(ASIZE_FIELD)).append("]");
		buf.append("fld1[").append(getIntField(FLD1_FIELD)).append("]");
		buf.append("fld2[").append(getIntField(FLD2_FIELD)).append("]");
		buf.append("fld3[").append(getIntField(FLD3_FIELD)).append("]");
		buf.append("fld4[").append(getIntField(FLD4_FIELD)).append("]");
		buf.append("fld5[").append(getIntField(FLD5_FIELD)).append("]");
		buf.append("fld6[").append(getIntField(FLD6_FIELD)).append("]");
		buf.append("str[").append(new String(getStrField())).append("]");
		return buf.toString(); 
	}
	
	
	public void init(int msgType, int msgLen, int clid) throws SQLException
	{
		// Zeroing first matters because the array is reused: rcode, asize, fld1 to fld6 and the
		// string area would otherwise keep the previous message's values.
		for(int i = 0; i < HEADER_SIZE; i++) header[i] = (byte)0;
		setIntField(MAGIC_FIELD, GatewayConstants.PACKET_MAGIC_NUMBER);
		setIntField(MSGTYPE_FIELD, msgType);
		setIntField(MSGLEN_FIELD, msgLen);
		setIntField(CLID_FIELD, clid);
	}
	
	public boolean equals(Object obj)
	{
		// Only the message type is compared, so headers differing in length or client id still
		// count as equal.
		TbPacketHeader hdr = (TbPacketHeader)obj;
		if(this.getMsgType() != hdr.getMsgType()) return false;
		return true;
	}
	
	public byte[] getBytes()
	{
		// Returns the internal array itself, so a caller's writes change this header.
		return header;
	}
	
	private int getIntField(int fieldId)
	{
		// E.g. MSGLEN_FIELD (2) reads the 4 bytes at offsets 8 to 11.
		return GWCommon.byte2int(getBytes(), 4*fieldId, 4); 
	}
	
	private void setIntField(int fieldId, int value)
	{
		GWCommon.int2bytes(value, getBytes(), 4*fieldId, 4);
	}
	
	public int getMagic() { return getIntField(MAGIC_FIELD); }
	public int getMsgType() { return getIntField(MSGTYPE_FIELD); }
	public int getMsgLen() { return getIntField(MSGLEN_FIELD); }
	public int getRcode() { return getIntField(RCODE_FIELD); }
	public int getClientID() { return getIntField(CLID_FIELD); }
	public int getFLD1() { return getIntField(FLD1_FIELD); }
	public int getFLD2() { return getIntField(FLD2_FIELD); }
	public int getFLD3() { return getIntField(FLD3_FIELD); }
	public int getFLD4() { return getIntField(FLD4_FIELD); }
	public int getFLD5() { return getIntField(FLD5_FIELD); }
	public int getFLD6() { return getIntField(FLD6_FIELD); }
	
	public void setMagic(int val) { setIntField(MAGIC_FIELD, val);}
	public void setMsgType(int val) { setIntField(MSGTYPE_FIELD, val);}
	public void setMsgLen(int val) { setIntField(MSGLEN_FIELD, val);}
	public void setClientID(int val) { setIntField(CLID_FIELD, val);}
	public void setFLD1(int val) { setIntField(FLD1_FIELD, val);}
	public void setFLD2(int val) { setIntField(FLD2_FIELD, val);}
	public void setFLD3(int val) { setIntField(FLD3_FIELD, val);}
	public void setFLD4(int val) { setIntField(FLD4_FIELD, val);}
	public void setFLD5(int val) { setIntField(FLD5_FIELD, val);}
	
	
	public byte[] getStrField()
	{
		// Returns a fresh 32-byte copy, so changing it does not affect the header.
		byte[] name = new byte[STR_FIELD_SIZE];
		System.arraycopy(getBytes(), STR_FIELD*4, name, 0, STR_FIELD_SIZE);
		return name;
	}
	
	public void setStrField(byte[] name)
	{
		setStrField(name, 0);
	}
	
	public void setStrField(byte[] name, int offset)
	{
		// Null leaves the string area unchanged; otherwise exactly 32 bytes are copied starting at
		// offset, so name needs at least offset + 32 bytes or arraycopy throws
		// IndexOutOfBoundsException.
		if(name == null) return;
		System.arraycopy(name, offset, getBytes(), STR_FIELD*4, STR_FIELD_SIZE);
	}
}
