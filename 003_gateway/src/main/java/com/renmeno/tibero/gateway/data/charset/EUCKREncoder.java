/*
 * Encodes Unicode chars to EUC-KR through an EUCKRCharToByteConverter and finds character
 * boundaries inside EUC-KR byte data. The boundary queries rest on isLeadingByte, which measures
 * the run of high-bit bytes ending at an offset; the ending-byte and position helpers build on it.
 * The fixed-width form writes each char as a cell led by 0x00 when it fits in one byte.
 */
package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

import java.sql.SQLException;

public class EUCKREncoder implements CharsetEncoder {

	private EUCKRCharToByteConverter conv = null;

	private int maxBytesPerChar = 0;

	public EUCKREncoder() {
		conv = new EUCKRCharToByteConverter();
		// Cached once; it bounds each per-char conversion in the fixed-width path and sizes the
		// scratch buffer in stringToBytes.
		maxBytesPerChar = conv.getMaxBytesPerChar();
	}

	public int charsToBytes( char[] srcChars, int srcStart, int srcLen, byte[] destBytes, int destStart, int destLen )
		throws TbSQLException {
		return conv.convert( srcChars, srcStart, srcStart + srcLen, destBytes, destStart, destStart + destLen );
	}

	/**
	 *  Convert srcChars in Unicode encoding to Local characters in destBytes
	 */
	public int charsToFixedBytes(char[] srcChars,
								 int srcStart,
								 int srcLen,
								 byte[] destBytes,
								 int destStart,
								 int destLen) throws TbSQLException {
        int byteIndex = destStart;
		for(int chIndex = srcStart; chIndex < srcStart + srcLen; chIndex++)
		{
			// ASCII becomes the two-byte cell 0x00 then the char, e.g. 'A' gives 00 41.
			if(srcChars[chIndex] < 0x80)
			{
				destBytes[byteIndex++] = 0x00;
				destBytes[byteIndex++] = (byte)srcChars[chIndex];
			}
			else
			{
			    int num = conv.convert(srcChars, chIndex, chIndex + 1, destBytes, byteIndex, byteIndex + this.maxBytesPerChar);
				
				// When no bytes are written the cell is all zero. A one-byte result is moved to
				// the second position behind a 0x00, the same zero-led form the decoder reads
				// back.
				if (num == 0) {
					destBytes[byteIndex] = 0x00;
					destBytes[byteIndex+1] = 0x00;
				} else if (num == 1) {
					destBytes[byteIndex+1] = destBytes[byteIndex];
					destBytes[byteIndex] = 0x00;
				}
				// Non-ASCII chars always take a full maxBytesPerChar cell, whatever count the
				// converter returned.
				byteIndex += maxBytesPerChar;
			}
		}
		
		return byteIndex - destStart;
	}

	/** 
	 * 문자셋 의존적인 Ending byte의 위치를 계산하는 메소드
	 */
	public int getEndingBytePos(byte[] byteArr, int offset)
	{	
		if (isEndingByte(byteArr, offset)) {
			return offset;
		} else {
			return offset + 1;
		}
	}	
	

	/**
	 * 문자셋 의존적인 leading byte의 위치를 계산하는 메소드
	 */
	public int getLeadingBytePos(byte[] byteArr, int offset)
	{
		if (isLeadingByte(byteArr, offset)) {
			return offset;
		} else {
			return offset - 1;
		}
	}

	/**
	 * 문자셋별로 한 캐릭터를 구성하는 최대 byte 수를 반환한다.
	 */
	public int getMaxBytesPerChar()
	{
		return maxBytesPerChar;
	}	
	

	/**
	 * 주어진 offset이 ending byte인지 리턴하는 메소드
	 */
	public boolean isEndingByte(byte[] byteArr, int offset)
	{
	
		if (byteArr[offset] >= 0)
		{
			return true;
		}
		else
		{
			return !isLeadingByte(byteArr, offset);
		}
	}

	/**
	 * 주어진 offset이 leading byte인지 리턴하는 메소드
	 */
	public boolean isLeadingByte(byte[] byteArr, int offset)
	{
		int i;
		for ( i = offset; i >= 0 && byteArr[i] < 0; i-- );
		// Offset is a lead byte when it is itself below 0x80 or when the high-bit run up to it has
		// odd length; e.g. for bytes 41 B0 A1, offset 1 gives a run of 1 (lead) and offset 2 gives
		// a run of 2 (trail).
		return (i == offset || (offset - i) % 2 == 1);
	}

	public byte[] stringToBytes( String srcStr )
		throws SQLException {
		char[] srcArr = srcStr.toCharArray();
		// Sized for the worst case, then trimmed to the converted length by the copy below.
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
