/*
 * Decodes Shift-JIS bytes. Char-array decoding goes through an SJISByteToCharConverter, while
 * String decoding uses the JVM's Shift_JIS charset, so the two paths rely on separate mapping
 * code.
 */
package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class SJISDecoder implements CharsetDecoder {

	private SJISByteToCharConverter conv = null;

	public SJISDecoder() {
		conv = new SJISByteToCharConverter();
	}

	public int bytesToChars( byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen )
		throws TbSQLException {
		// End positions are exclusive and computed as start plus length, as the converter expects.
		return conv.convert( srcBytes, srcStart, srcStart + srcLen, destChars, destStart, destStart + destLen );
	}

	public String bytesToString(byte[] srcBytes, int srcStart, int srcLen)
			throws SQLException {
		try {
			return new String(srcBytes, srcStart, srcLen, "Shift_JIS");
		} catch (UnsupportedEncodingException e) {
			// If the JVM lacks Shift_JIS, the failure surfaces as TbSQLException -90714 rather
			// than UnsupportedEncodingException.
			throw new TbSQLException(-90714);
		}
	}

	public String bytesToString(byte[] srcBytes) throws SQLException {
		try {
			// Decodes the whole array with the same charset.
			return new String(srcBytes, "Shift_JIS");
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
		return 0;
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
