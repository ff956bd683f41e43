/*
 * Decodes EUC-KR bytes into Unicode chars. Char-array decoding goes through an
 * EUCKRByteToCharConverter, and String decoding uses the JVM's EUC-KR charset. The fixed-width
 * form walks two-byte cells, copying zero-led cells directly and passing the others to the same
 * converter.
 */
package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class EUCKRDecoder implements CharsetDecoder {

	private EUCKRByteToCharConverter conv = null;

	public EUCKRDecoder() {
		conv = new EUCKRByteToCharConverter();
	}

	public int bytesToChars( byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen )
		throws TbSQLException {
		// The converter takes exclusive end positions rather than lengths, so start plus length is
		// passed; e.g. srcStart 4 and srcLen 10 give an end of 14.
		return conv.convert( srcBytes, srcStart, srcStart + srcLen, destChars, destStart, destStart + destLen );
	}

	/** Converts native bytes to String */
    public String bytesToString(byte[] srcBytes, int srcStart, int srcLen) throws SQLException
	{
		try {
			return new String(srcBytes, srcStart, srcLen, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			// A missing EUC-KR charset in the JVM surfaces as a TbSQLException with code -90714.
			throw new TbSQLException(-90714);
		}
	}

    /** Converts native bytes to String */
    public String bytesToString(byte[] srcBytes) throws SQLException
	{
		try {
			return new String(srcBytes, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			throw new TbSQLException(-90714);
		}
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
		
		// Each cell is two bytes, so srcLen is expected to be even. A cell with a nonzero first
		// byte is converted as one two-byte sequence, and chIndex moves by however many chars the
		// converter wrote.
		for (btIndex = srcStart; btIndex < srcStart + srcLen; btIndex += 2)
		{		    		    
	        if(srcBytes[btIndex] == 0x00) // 첫 바이트가 0x00이면 단일 바이트 문자
			{			   	
			    // Java bytes are signed, so a high byte such as -1 gets 0x100 added to become char
			    // 0xFF instead of 0xFFFF.
			    if(srcBytes[btIndex + 1] < 0)
					destChars[chIndex++] = (char)(srcBytes[btIndex+1] + 0x100);
				else
					destChars[chIndex++] = (char)(srcBytes[btIndex+1]);
			}	
			else
	            chIndex += conv.convert(srcBytes, btIndex, btIndex + 2, destChars, chIndex, chIndex + 2);			
		}
		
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
