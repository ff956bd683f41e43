package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

import java.sql.SQLException;

public class SJISEncoder implements CharsetEncoder {

	private SJISCharToByteConverter conv = null;

	private int maxBytesPerChar = 0;

	public SJISEncoder() {
		conv = new SJISCharToByteConverter();
		maxBytesPerChar = conv.getMaxBytesPerChar();
	}

	public int charsToBytes( char[] srcChars, int srcStart, int srcLen, byte[] destBytes, int destStart, int destLen )
	throws TbSQLException
	{
		return conv.convert( srcChars, srcStart, srcStart + srcLen, destBytes, destStart, destStart + destLen );
	}

	/**
	 *  Convert srcChars in Unicode encoding to Local characters in destBytes
	 */
	public int charsToFixedBytes(char[] srcChars, int srcStart, int srcLen, 
								 byte[] destBytes, int destStart, int destLen)
	throws TbSQLException
	{
		return 0;
	}

	/** 
	 * 문자셋 의존적인 Ending byte의 위치를 계산하는 메소드
	 */
	public int getEndingBytePos(byte[] byteArr, int offset)
	{	
		// A byte that does not end a character is a lead, so its trail sits at offset+1.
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
	
		// ASCII and half-width katakana bytes always form a whole character.
		if (isSingleByte(byteArr[offset]))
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
		boolean result;
		
		// Walks back until a byte and its predecessor are both single-byte, or to index 0, to find
		// a point from which to parse forward.
		for ( i = offset; 
			  (i-1) >= 0
			  && (!isSingleByte(byteArr[i]) || !isSingleByte(byteArr[i-1]));
			  i-- );
		
		result = true;
		
		// Parses forward: single-byte values take one position, anything else takes two.
		for (; i <= offset; i++)
		{		
			if (isSingleByte(byteArr[i]))
			{
				if (i == offset)
				{
					return result;
				}
		
			}
			else
			{
				// Offset is the second byte of a pair, so it is not leading.
				if((i+1) == offset)
				{		
					return false;
				}	
				i++;
			}
		}
		// Reached when a double-byte lead sits exactly at offset.
		return true;
		
	}

	/** ASCII(0x00~0x7F) 또는 반각 가타카나(0xA1~0xDF)이면 단일 바이트 문자 */
	private boolean isSingleByte(byte value)
	{
		if (value >= 0x00 && value < 0x80)
		{
			return true;
		}
		else if ( (value >= (byte)0xa1) && (value < (byte)0xe0) )
		{
			return true;
		}
		return false;
	}

	public byte[] stringToBytes( String srcStr )
	throws SQLException {
		char[] srcArr = srcStr.toCharArray();
		// Allocated for the worst case, then trimmed to the bytes actually written.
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
		return null;
	}
}
