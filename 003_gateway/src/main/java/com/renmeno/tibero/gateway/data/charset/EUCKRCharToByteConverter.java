package com.renmeno.tibero.gateway.data.charset;

/**
 * Unicode ==> EUC-KR, handed on to the JDK. An unmappable char becomes '?'.
 */
public class EUCKRCharToByteConverter extends JavaCodec {

	public EUCKRCharToByteConverter() {
		super("EUC-KR");
	}
}
