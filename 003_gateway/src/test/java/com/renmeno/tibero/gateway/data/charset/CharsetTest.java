package com.renmeno.tibero.gateway.data.charset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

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

	/** Decoders write no further than the output range they are given. */
	@Test
	void decodersStopAtTheOutputEnd() throws Exception {
		char[] out = new char[4];
		assertEquals(2, new JIS0201ByteToCharConverter().convert("abc".getBytes(), 0, 3, out, 0, 2));
		assertEquals(2, new UTF8ByteToCharConverter().convert("abc".getBytes(), 0, 3, out, 0, 2));
		assertEquals("ab\0\0", new String(out));
	}

	/** Input split inside a character, UTF-8 bytes or a surrogate pair, comes out whole. */
	@Test
	void utf8CarriesASplitCharacter() throws Exception {
		byte[] utf8 = "a\u20ac\ud83d\ude00b".getBytes(StandardCharsets.UTF_8);
		UTF8ByteToCharConverter dec = new UTF8ByteToCharConverter();
		char[] chars = new char[5];
		int n = dec.convert(utf8, 0, 3, chars, 0, 5);
		n += dec.convert(utf8, 3, utf8.length, chars, n, 5);
		assertEquals("a\u20ac\ud83d\ude00b", new String(chars, 0, n));

		UTF8CharToByteConverter enc = new UTF8CharToByteConverter();
		byte[] bytes = new byte[utf8.length];
		int len = enc.convert(chars, 0, 3, bytes, 0, bytes.length);
		len += enc.convert(chars, 3, 5, bytes, len, bytes.length);
		assertArrayEquals(utf8, bytes);
		assertEquals(utf8.length, len);
	}
}
