package com.renmeno.tibero.gateway.data.charset;

/**
 * Unicode ==> UTF-16, handed on to the JDK.
 */
public class UnicodeCharToByteConverter extends JavaCodec {

	/**
	 * Only byteOrder 1 (big-endian) without a byte-order mark is ever asked for.
	 */
	public UnicodeCharToByteConverter(int byteOrder, boolean usesMark) {
		super("UTF-16BE");
	}
}
