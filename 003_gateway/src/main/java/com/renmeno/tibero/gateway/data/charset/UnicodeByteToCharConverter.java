package com.renmeno.tibero.gateway.data.charset;

/**
 * UTF-16 ==> Unicode, handed on to the JDK. The arguments are those of
 * UnicodeCharToByteConverter; with usesMark a leading byte-order mark is read and dropped.
 */
public class UnicodeByteToCharConverter extends JavaCodec {

	public UnicodeByteToCharConverter(int byteOrder, boolean usesMark) {
		super(UnicodeCharToByteConverter.charsetName(byteOrder, usesMark));
	}
}
