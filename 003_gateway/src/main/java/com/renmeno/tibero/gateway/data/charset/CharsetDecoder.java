/*
 * Declares the decoding a charset implementation supplies, turning bytes into a char array or a
 * String, each with a fixed-width counterpart; the char-array methods take an offset and length
 * for both buffers and return the chars written.
 */
package com.renmeno.tibero.gateway.data.charset;

import java.sql.SQLException;

/**
 * decoder interface for generic decoder implementation.
 */

public interface CharsetDecoder {
	public int bytesToChars(byte[] input, int offset, int length, char[] output, int output_offset, int output_length) throws SQLException;
	public String bytesToString(byte[] input, int offset, int length) throws SQLException;
	public String bytesToString(byte[] input) throws SQLException;
	public int fixedBytesToChars(byte[] input, int offset, int length, char[] output, int output_offset, int output_length) throws SQLException;
	public String fixedBytesToString(byte[] input, int offset, int length) throws SQLException;
	public String fixedBytesToString(byte[] input) throws SQLException;
}
