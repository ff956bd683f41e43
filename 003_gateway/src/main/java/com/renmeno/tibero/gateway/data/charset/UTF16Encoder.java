/*
 * Encodes Unicode chars to UTF-16 through a UTF16CharToByteConverter. Its boundary helpers ignore
 * byte contents and assume two-byte units starting at even offsets, so parity alone decides
 * whether a position is a lead or an ending byte.
 */
package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

import java.sql.SQLException;

public class UTF16Encoder implements CharsetEncoder {

	private UTF16CharToByteConverter conv = null;

	private int maxBytesPerChar = 0;

	public UTF16Encoder() {
		conv = new UTF16CharToByteConverter();
		maxBytesPerChar = conv.getMaxBytesPerChar();
	}

	public int charsToBytes(char[] srcChars,
							int srcStart,
							int srcLen,
							byte[] destBytes,
							int destStart,
							int destLen) throws TbSQLException {
		return conv.convert( srcChars, srcStart, srcStart + srcLen, destBytes, destStart, destStart + destLen );
	}

	public int charsToFixedBytes(char[] srcChars,
								 int srcStart,
								 int srcLen, 
								 byte[] destBytes,
								 int destStart,
								 int destLen) throws TbSQLException {
		// Fixed-width encoding is not offered for UTF-16; every call throws.
		throw new TbSQLException(-90714);
	}

	public int getEndingBytePos(byte[] byteArr, int offset)
	{
		// E.g. offset 4 is a lead byte and maps to 5, while offset 5 stays 5.
		return (offset % 2 == 0) ? (offset + 1) : offset;
	}	

	public int getLeadingBytePos(byte[] byteArr, int offset)
	{
		// E.g. offset 5 maps back to 4, while even offsets stay put.
		return (offset % 2 == 0) ? (offset) : (offset - 1);
	}

	public int getMaxBytesPerChar()
	{
		return maxBytesPerChar;
	}	
	
	public boolean isEndingByte(byte[] byteArr, int offset)
	{	
		return (offset % 2) != 0;
	}

	public boolean isLeadingByte(byte[] byteArr, int offset)
	{	
		return (offset % 2) == 0;
	}

	public byte[] stringToBytes( String srcStr )
		throws SQLException {
		char[] srcArr = srcStr.toCharArray();
		// Sized for the worst case, then trimmed to the bytes actually written.
		byte[] temp = new byte[ srcArr.length * getMaxBytesPerChar() ];
		int byteLen = charsToBytes( srcArr, 0, srcArr.length, temp, 0, temp.length );
		byte[] dest = new byte[ byteLen ];
		System.arraycopy( temp, 0, dest, 0, byteLen );
		return dest;
	}

	/** 
	 * Converts String to national bytes
	 */
	public byte[] stringToFixedBytes(String string) throws SQLException
	{
		return new byte[0];
	}	

}
