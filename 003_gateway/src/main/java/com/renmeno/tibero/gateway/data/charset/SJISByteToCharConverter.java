/*
 * Decodes Shift-JIS: bytes below 0x80 map to themselves, other single bytes use a JIS X 0201
 * table, and byte pairs become JIS X 0208 row and cell codes for the superclass lookup.
 */
package com.renmeno.tibero.gateway.data.charset;

/** Shift-JIS ==> UCS2Char */
public class SJISByteToCharConverter extends JIS0208ByteToCharConverter {

	private JIS0201ByteToCharConverter JIS0201bc = null;

	public SJISByteToCharConverter() {
		JIS0201bc = new JIS0201ByteToCharConverter();
	}

	protected char convSingleByte(int code) {
		if ((code & 0xff80) == 0) {
			return (char) code;
		}
		return JIS0201bc.getUnicode(code);
	}

	/** Shift-JIS 바이트 쌍을 JIS X 0208 코드로 변환한 뒤 Unicode를 찾는다 */
	protected char getUnicode(int lead, int trail) {
		boolean bOdd;
		char tLead;
		byte tTrail;

		bOdd = (trail >= 0x9f) ? false : true;
		tLead = (lead >= 0xa0) ? (char) 0xb0 : (char)0x70;
		tTrail = (bOdd) ? ((trail <= 0x7f) ? (byte)0x1f : (byte)0x20) : (byte)0x7e;

		// E.g. lead 0x88 with trail 0x9F: not odd, so lead becomes 0x30 and trail becomes 0x21.
		lead = ((lead - tLead) << 1) - (bOdd ? 1 : 0);
		trail = trail - tTrail;

		return super.getUnicode(lead, trail);
	}
}
