package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

/** JIS X 0208 ==> Unicode, with the table taken from the JDK */
public class JIS0208ByteToCharConverter {

	/*
	 * The chars of rows 0x21..0x7E, 94 cells each from 0x21, row after row; U+FFFD where the
	 * JDK maps none.
	 */
	static final String TABLE;

	static {
		byte[] codes = new byte[94 * 94 * 2];
		for (int i = 0; i < 94 * 94; i++) {
			codes[2 * i] = (byte) (0x21 + i / 94);
			codes[2 * i + 1] = (byte) (0x21 + i % 94);
		}
		TABLE = new String(codes, java.nio.charset.Charset.forName("x-JIS0208"));
	}

	/** The char of JIS X 0208 row lead and cell trail, or U+FFFD. */
	protected char getUnicode(int lead, int trail) {
		if (lead < 0x21 || lead > 0x7e || trail < 0x21 || trail > 0x7e)
			return '\ufffd';
		return TABLE.charAt((lead - 0x21) * 94 + trail - 0x21);
	}

	/** The char of a single (signed) byte, or U+FFFD when it leads a pair (always, in JIS X 0208). */
	protected char convSingleByte(int code) {
		return '\ufffd';
	}

	/**
	 * Converts bytes[inStart, inEnd) to chars from outStart; end positions are exclusive. A byte
	 * that is no single-byte char leads a pair; an unmapped pair, or a lead byte at the end,
	 * becomes '?'.
	 */
	public int convert(byte[] inArr, int inStart, int inEnd, char[] outArr, int outStart, int outEnd)
		throws TbSQLException {
		int inLoc = inStart;
		int outLoc = outStart;

		while (inLoc < inEnd) {
			if (outLoc >= outEnd)
				throw new TbSQLException(-90714, "Conversion buffer overflow");
			int b = inArr[inLoc++];
			char c = convSingleByte(b);
			if (c == '\ufffd' && inLoc < inEnd)
				c = getUnicode(b & 0xff, inArr[inLoc++] & 0xff);
			outArr[outLoc++] = (c == '\ufffd') ? '?' : c;
		}
		return outLoc - outStart;
	}
}
