package com.renmeno.tibero.gateway.data.charset;

/**
 * EUC-KR ==> Unicode, handed on to the JDK.
 */
public class EUCKRByteToCharConverter extends JavaCodec {

	public EUCKRByteToCharConverter() {
		super("EUC-KR");
	}
}
