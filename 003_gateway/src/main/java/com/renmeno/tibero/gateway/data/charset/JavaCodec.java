package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

/**
 * Hands conversion on to a charset of the JDK. Each call converts its whole range, so nothing is
 * kept between calls; unmappable input becomes the JDK's replacement. The fixed-width (national)
 * forms are not supported and throw.
 */
class JavaCodec implements CharsetEncoder, CharsetDecoder {

	private final java.nio.charset.Charset charset;

	JavaCodec(String name) {
		charset = java.nio.charset.Charset.forName(name);
	}

	public int getMaxBytesPerChar() {
		return (int) Math.ceil(charset.newEncoder().maxBytesPerChar());
	}

	/**
	 * Converts chars[charOff, charEnd) to bytes from byteOff; end positions are exclusive.
	 */
	public int convert(char[] chars, int charOff, int charEnd, byte[] bytes, int byteOff, int byteEnd)
		throws TbSQLException {
		byte[] out = new String(chars, charOff, charEnd - charOff).getBytes(charset);
		if (byteOff + out.length > byteEnd)
			throw new TbSQLException(-90714, "Conversion buffer overflow");
		System.arraycopy(out, 0, bytes, byteOff, out.length);
		return out.length;
	}

	/**
	 * Converts bytes[byteOff, byteEnd) to chars from charOff; end positions are exclusive.
	 */
	public int convert(byte[] bytes, int byteOff, int byteEnd, char[] chars, int charOff, int charEnd)
		throws TbSQLException {
		String out = new String(bytes, byteOff, byteEnd - byteOff, charset);
		if (charOff + out.length() > charEnd)
			throw new TbSQLException(-90714, "Conversion buffer overflow");
		out.getChars(0, out.length(), chars, charOff);
		return out.length();
	}

	public int charsToBytes(char[] srcChars, int srcStart, int srcLen, byte[] destBytes, int destStart, int destLen)
		throws TbSQLException {
		return convert(srcChars, srcStart, srcStart + srcLen, destBytes, destStart, destStart + destLen);
	}

	public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen)
		throws TbSQLException {
		return convert(srcBytes, srcStart, srcStart + srcLen, destChars, destStart, destStart + destLen);
	}

	public byte[] stringToBytes(String srcStr) {
		return srcStr.getBytes(charset);
	}

	public String bytesToString(byte[] srcBytes, int srcStart, int srcLen) {
		return new String(srcBytes, srcStart, srcLen, charset);
	}

	public String bytesToString(byte[] srcBytes) {
		return new String(srcBytes, charset);
	}

	public int charsToFixedBytes(char[] srcChars, int srcStart, int srcLen, byte[] destBytes, int destStart, int destLen)
		throws TbSQLException {
		throw new TbSQLException(-90714);
	}

	public byte[] stringToFixedBytes(String srcStr) throws TbSQLException {
		throw new TbSQLException(-90714);
	}

	public int fixedBytesToChars(byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen)
		throws TbSQLException {
		throw new TbSQLException(-90714);
	}

	public String fixedBytesToString(byte[] srcBytes, int srcStart, int srcLen) throws TbSQLException {
		throw new TbSQLException(-90714);
	}

	public String fixedBytesToString(byte[] srcBytes) throws TbSQLException {
		throw new TbSQLException(-90714);
	}
}
