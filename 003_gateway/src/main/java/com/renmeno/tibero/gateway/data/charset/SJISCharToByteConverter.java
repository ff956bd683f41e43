/*
 * Encodes Unicode to Shift-JIS. ASCII stays one byte, other single-byte chars use a JIS X 0201
 * table, and two-byte chars are looked up as JIS X 0208 codes that getNative reshapes into
 * Shift-JIS lead and trail bytes.
 */
package com.renmeno.tibero.gateway.data.charset;

/** Unicode ==> Shift-JIS */
public class SJISCharToByteConverter extends JIS0208CharToByteConverter {

	private JIS0201CharToByteConverter JIS0201cb = null;

	public SJISCharToByteConverter() {
		JIS0201cb = new JIS0201CharToByteConverter();
	}

	/** JIS X 0208 코드를 찾아 Shift-JIS 바이트 쌍으로 변환한다 */
	protected int getNative(char ucs2) {
		int value = index1[ucs2 >> 8] << 8;
		char c = index2[value >> 12].charAt((value & 4095) + (ucs2 & 255));
		if (c == 0)
			return 0;
		int lead = c >> 8 & 0xff;
		int trail = c & 0xff;
		char tLead = (lead >= 0x5f) ? (char) 0xb0 : (char) 0x70;
		byte tTrail = (lead % 2 == 1) ? ((trail <= 0x5f) ? (byte) 0x1f : (byte) 0x20)
				: (byte) 0x7e;
		// E.g. JIS 0x3021 has an even lead, so high 0x18 plus 0x70 gives 0x88, and trail 0x21 plus
		// 0x7E gives 0x9F.
		int high = (lead + 1) >> 1;
		int low = trail + tTrail;
		return (high + tLead) << 8 | low;
	}

	protected int convSingleByte(char ucs2, byte[] result) {
		byte value;
		if ((ucs2 & 0xff80) == 0) {
			result[0] = (byte) ucs2;
			return 1;
		}		
		if((value = JIS0201cb.getNative(ucs2)) == 0)
			return 0;
		result[0] = value;
		return 1;
	}

}
