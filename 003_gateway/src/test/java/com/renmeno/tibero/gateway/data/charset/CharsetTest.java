package com.renmeno.tibero.gateway.data.charset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renmeno.tibero.gateway.TbSQLException;
import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.data.StreamBuffer;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CharsetTest {

	@Test
	void namesToIds() throws Exception {
		assertEquals(Charset.ASCII, Charset.getCharSet("ASCII"));
		assertEquals(Charset.UTF8, Charset.getCharSet("UTF-8"));
		assertEquals(Charset.UTF16, Charset.getCharSet("utf16"));
		assertEquals(Charset.EUCKR, Charset.getCharSet("EUC-KR"));
		assertEquals(Charset.MS949, Charset.getCharSet("MS949"));
		assertEquals(Charset.SJIS, Charset.getCharSet("Shift_JIS"));
		TbSQLException e = assertThrows(TbSQLException.class, () -> Charset.getCharSet("KLINGON"));
		assertEquals(-90714, e.getErrorCode());
	}

	/**
	 * A string goes out as the gateway writes it (length, bytes, padding), with the bytes of the
	 * charset's standard encoding, and reads back the same.
	 */
	private static void roundTrip(int charset, String javaName, String text) throws Exception {
		TbTypeConverter conv = new TbTypeConverter(charset, Charset.UTF16);
		StreamBuffer buf = new StreamBuffer(8);
		TbStreamDataWriter writer = new TbStreamDataWriter(buf, conv);
		writer.writeLenAndDBEncodedPadString(text);

		byte[] expected = text.getBytes(javaName);
		assertEquals(expected.length, GWCommon.byte2int(buf.getRawBytes(), 0, 4), javaName);
		assertArrayEquals(expected, Arrays.copyOfRange(buf.getRawBytes(), 4, 4 + expected.length), javaName);
		assertEquals(4 + expected.length + GWCommon.getPadLength(expected.length), buf.getCurDataSize());

		TbStreamDataReader reader = new TbStreamDataReader(buf, conv);
		assertEquals(text, reader.readDBDecodedPadString(reader.readInt32()), javaName);

		char[] chars = text.toCharArray();
		byte[] bytes = new byte[chars.length * conv.getMaxBytesPerChar()];
		int len = conv.charsToBytes(chars, 0, chars.length, bytes, 0, bytes.length);
		assertArrayEquals(expected, Arrays.copyOf(bytes, len), javaName);
		char[] back = new char[chars.length];
		assertEquals(chars.length, conv.bytesToChars(bytes, 0, len, back, 0, back.length), javaName);
		assertArrayEquals(chars, back, javaName);

		byte[] nBytes = conv.getDBEncodedNBytes(text);
		assertArrayEquals(text.getBytes("UTF-16BE"), nBytes);
		assertEquals(text, conv.getDBDecodedNString(nBytes, 0, nBytes.length));
	}

	@Test
	void stringsRoundTripThroughEveryCharset() throws Exception {
		roundTrip(Charset.ASCII, "US-ASCII", "select 1 from dual");
		roundTrip(Charset.UTF8, "UTF-8", "한국어 日本語 abc");
		roundTrip(Charset.UTF16, "UTF-16BE", "한국어 日本語 abc");
		roundTrip(Charset.EUCKR, "EUC-KR", "한국어 데이터 abc");
		roundTrip(Charset.MS949, "x-windows-949", "똠방각하 한국어 abc");
		roundTrip(Charset.SJIS, "Shift_JIS", "日本語のテキスト ｶﾅ abc");
	}
}
