/*
 * Decodes bytes to chars: the char-array path goes through ASCIIByteToCharConverter, which maps
 * each non-negative byte to its own char and each negative byte to '?', while string decoding uses
 * the EUC-KR charset.
 */
package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * decoder for ASCII encoded bytes.
 */

public class ASCIIDecoder implements CharsetDecoder {
	
	private ASCIIByteToCharConverter conv = null;
	
	public ASCIIDecoder() {
		conv = new ASCIIByteToCharConverter();
	}

	/**
	 * Lengths become exclusive end indices, and the count returned stops growing as soon as either
	 * the input or the output range runs out.
	 */
	public int bytesToChars(byte[] input, int offset, int size, char[] output, int output_offset, int output_size) throws TbSQLException {
		return conv.convert(input, offset, offset+size, output, output_offset, output_offset+output_size);
	}
	
	public String bytesToString(byte[] input, int offset, int size) throws SQLException {
		String ret = null;
		try {
			ret = new String(input, offset, size, "EUC-KR");
		} catch (UnsupportedEncodingException ueex) {
			throw new TbSQLException(-90714);
		}
		return ret;
	}
	
	public String bytesToString(byte[] input) throws SQLException {
		String ret = null;
		try {
			ret = new String(input, "EUC-KR");
		} catch (UnsupportedEncodingException ueex) {
			throw new TbSQLException(-90714);
		}
		return ret;		
}

	
	@Override
	public int fixedBytesToChars(byte[] input, int offset, int size, char[] output, int output_offset,
			int output_size) throws TbSQLException {

		int wptr = output_offset;
		// Each two-byte unit with a zero first byte yields one char from its second byte read
		// unsigned (0x00 0xE9 gives -23 + 0x100 = 233); any other unit is passed whole to the
		// converter, which adds up to two chars.
		for(int i=offset; i<offset+size; i+=2) {
			if(input[i] == 0x0) {
				if(input[i+1] < 0x0)
					output[wptr++] = (char)(input[i+1]+0x100);
				else
					output[wptr++] = (char)input[i+1];
			} else
				wptr += conv.convert(input, i, i+2, output, wptr, wptr+2);
		}
		return wptr - output_offset;
	}


	@Override
	public String fixedBytesToString(byte[] input, int offset, int size)
			throws SQLException {
		return null;
	}


	@Override
	public String fixedBytesToString(byte[] input) throws SQLException {
		return null;
	}
}
