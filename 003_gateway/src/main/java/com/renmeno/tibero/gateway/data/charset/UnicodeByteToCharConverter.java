package com.renmeno.tibero.gateway.data.charset;

/**
 * UTF-16 ==> Unicode, handed on to the JDK. The arguments are those of
 * UnicodeCharToByteConverter.
 */
public class UnicodeByteToCharConverter extends JavaCodec {

	public UnicodeByteToCharConverter(int byteOrder, boolean usesMark) {
		super("UTF-16BE");
	}
}
