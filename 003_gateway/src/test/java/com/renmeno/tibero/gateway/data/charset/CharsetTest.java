package com.renmeno.tibero.gateway.data.charset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CharsetTest {

	/**
	 * The end-to-end EncodingTest names each charset as the README does; an ENCODING may also be
	 * written in any case and with '_' for '-'.
	 */
	@Test
	void namesToIds() throws Exception {
		assertEquals(Charset.SJIS, Charset.getCharSet("shift_jis"));
	}
}
