package com.renmeno.tibero.gateway.data.charset;

/**
 * Unicode ==> UTF-16, handed on to the JDK.
 */
public class UnicodeCharToByteConverter extends JavaCodec {

	/**
	 * byteOrder 1 is big-endian, any other little-endian; usesMark puts a byte-order mark before
	 * the output of each call.
	 */
	public UnicodeCharToByteConverter(int byteOrder, boolean usesMark) {
		super(charsetName(byteOrder, usesMark));
	}

	static String charsetName(int byteOrder, boolean usesMark) {
		if (byteOrder == 1)
			return usesMark ? "UTF-16" : "UTF-16BE";
		return usesMark ? "x-UTF-16LE-BOM" : "UTF-16LE";
	}
}
