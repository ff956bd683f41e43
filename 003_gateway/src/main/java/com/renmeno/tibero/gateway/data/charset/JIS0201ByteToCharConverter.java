package com.renmeno.tibero.gateway.data.charset;

/** JIS X 0201 ==> Unicode, with the table taken from the JDK */
public class JIS0201ByteToCharConverter extends ByteToCharSingleByte {

	public JIS0201ByteToCharConverter() {
		// Byte values -128..127 in table order; unmapped bytes decode to U+FFFD.
		byte[] bytes = new byte[256];
		for (int i = 0; i < 256; i++)
			bytes[i] = (byte) (i - 128);
		byteToCharTable = new String(bytes, java.nio.charset.Charset.forName("JIS_X0201"));
	}
}
