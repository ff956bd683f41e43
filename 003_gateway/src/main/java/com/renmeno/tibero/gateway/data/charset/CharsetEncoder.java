package com.renmeno.tibero.gateway.data.charset;

import java.sql.SQLException;

/**
 * encoder interface for generic encoder implementation.
 */

public interface CharsetEncoder {
	/**
	 * Ranges are offset plus length, not end indexes. The int methods return the number of bytes
	 * written to output.
	 */
	public int charsToBytes(char[] input, int offset, int length, byte[] output, int output_offset, int output_length) throws SQLException;
	public byte[] stringToBytes(String input) throws SQLException;
	public int charsToFixedBytes(char[] input, int offset, int length, byte[] output, int output_offset, int output_length) throws SQLException;
	public byte[] stringToFixedBytes(String input) throws SQLException;
	public int getMaxBytesPerChar();
}
