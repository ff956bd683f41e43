package com.renmeno.tibero.gateway.data.charset;

/** Unicode ==> JIS X 0208, with index tables built from the JDK's */
public class JIS0208CharToByteConverter extends CharToByteDoubleByte {

	private static final short[] INDEX1 = new short[256];
	private static final String[] INDEX2 = new String[256];

	static {
		// One index2 string of 256 codes per high byte of the char: index1[hi] << 8 picks string
		// hi at offset 0. The lowest code wins where the JDK maps two codes to one char.
		char[] codes = new char[0x10000];
		String chars = JIS0208ByteToCharConverter.TABLE;
		for (int i = chars.length() - 1; i >= 0; i--) {
			if (chars.charAt(i) != '\ufffd')
				codes[chars.charAt(i)] = (char) ((0x21 + i / 94) << 8 | (0x21 + i % 94));
		}
		for (int hi = 0; hi < 256; hi++) {
			INDEX1[hi] = (short) (hi << 4);
			INDEX2[hi] = new String(codes, hi << 8, 256);
		}
	}

	public JIS0208CharToByteConverter() {
		index1 = INDEX1;
		index2 = INDEX2;
	}
}
