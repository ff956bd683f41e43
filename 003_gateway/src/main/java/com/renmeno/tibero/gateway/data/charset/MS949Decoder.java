/*
 * Decodes MS949 bytes into Unicode chars, routing both char-array and String decoding through an
 * MS949ByteToCharConverter. The fixed-width form walks two-byte cells: a 0x00 first byte marks a
 * one-byte char held in the second byte, and any other cell goes to the converter as one two-byte
 * sequence.
 */
package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

import java.sql.SQLException;

public class MS949Decoder implements CharsetDecoder {

	private MS949ByteToCharConverter conv = null;

	public MS949Decoder() {
		conv = new MS949ByteToCharConverter();
	}

	public int bytesToChars( byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen )
		throws TbSQLException {
		return conv.convert( srcBytes, srcStart, srcStart + srcLen, destChars, destStart, destStart + destLen );
	}

	public String bytesToString( byte[] srcBytes, int srcStart, int srcLen )
		throws SQLException {
		// The char buffer is sized to the byte count, relying on each decoded char consuming at
		// least one byte.
		int destLen = srcLen;
		char[] destChars = new char[ destLen ];
		int length = bytesToChars( srcBytes, srcStart, srcLen, destChars, 0, destLen );
		// Only the chars the converter reported are kept in the String.
		return new String( destChars, 0, length );
	}

	public String bytesToString( byte[] srcBytes )
		throws SQLException {
		return bytesToString( srcBytes, 0, srcBytes.length );
	}

	/**
	 *  Convert srcBytes in national encoding to Unicode characters in destChars
	 */
	public int fixedBytesToChars(byte [] srcBytes, int srcStart, int srcLen, 
								 char [] destChars, int destStart, int destLen)
	throws TbSQLException
	{		
		int chIndex = destStart;
		int btIndex;   	// fixedByte의 첫번째 바이트 position
		
		for (btIndex = srcStart; btIndex < srcStart + srcLen; btIndex += 2)
		{		    		    
	        if(srcBytes[btIndex] == 0x00) // 첫 바이트가 0x00이면 단일 바이트 문자
			{			   	
			    // Adding 0x100 undoes sign extension, so byte -1 becomes char 0xFF.
			    if(srcBytes[btIndex + 1] < 0)
					destChars[chIndex++] = (char)(srcBytes[btIndex+1] + 0x100);
				else
					destChars[chIndex++] = (char)(srcBytes[btIndex+1]);
			}	
			else
	            chIndex += conv.convert(srcBytes, btIndex, btIndex + 2, destChars, chIndex, chIndex + 2);			
		}
		
		// Returns the count of chars written, not the end index.
		return chIndex - destStart;
	}
	
    /** Converts national bytes to String */
	public String fixedBytesToString(byte[] srcBytes, int srcStart, int srcLen) throws SQLException
	{
		return null;
	}

    /** Converts national bytes to String */
	public String fixedBytesToString(byte[] srcBytes) throws SQLException
	{
		return null;
	}

}
