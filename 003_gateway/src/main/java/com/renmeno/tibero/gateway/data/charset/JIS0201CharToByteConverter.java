package com.renmeno.tibero.gateway.data.charset;

/** Unicode ==> JIS X 0201, handed on to the JDK */
public class JIS0201CharToByteConverter {

	private static final java.nio.charset.Charset JIS0201 = java.nio.charset.Charset.forName("JIS_X0201");

	/**
	 * Returns the JIS X 0201 byte of ch, or 0 when there is none (the JDK then gives '?').
	 */
	protected byte getNative(char ch) {
		byte b = String.valueOf(ch).getBytes(JIS0201)[0];
		return (b == '?' && ch != '?') ? 0 : b;
	}
}
