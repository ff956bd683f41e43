package com.renmeno.tibero.gateway.data.charset;

/**
 * MS949 ==> Unicode, handed on to the JDK.
 */
public class MS949ByteToCharConverter extends JavaCodec {

	public MS949ByteToCharConverter() {
		super("x-windows-949");
	}
}
