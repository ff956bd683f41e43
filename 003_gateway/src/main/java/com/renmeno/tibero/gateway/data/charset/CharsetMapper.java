/*
 * Builds the encoder and decoder pair for a Charset id and forwards every conversion to one of
 * them, choosing the fixed or plain variant by the boolean. UTF-8 uses one JavaCodec object for
 * both directions. ASCII and MS949 encode through JavaCodec but decode with their own classes, and
 * the other ids use a dedicated class each way. An id outside the six constants fails at
 * construction with TbSQLException -90714, the code Charset.getCharSet uses for unknown names, so
 * every mapper that is built has both halves set.
 */
package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

import java.sql.SQLException;

/**
 * One encoder and one decoder for a charset id. The boolean of each method picks the fixed-width
 * (national) form. Encoders and decoders keep no state between calls.
 */
public class CharsetMapper {

	private CharsetEncoder encoder;
	private CharsetDecoder decoder;

	public CharsetMapper(int charset) throws TbSQLException {
		switch (charset) {
		case Charset.ASCII:
			encoder = new JavaCodec("US-ASCII");
			decoder = new ASCIIDecoder();
			break;
		case Charset.UTF8: {
			JavaCodec codec = new JavaCodec("UTF-8");
			encoder = codec;
			decoder = codec;
			break;
		}
		case Charset.EUCKR:
			encoder = new EUCKREncoder();
			decoder = new EUCKRDecoder();
			break;
		case Charset.UTF16:
			encoder = new UTF16Encoder();
			decoder = new UTF16ByteToCharConverter();
			break;
		case Charset.MS949:
			// x-windows-949 is the JDK's name for the MS949 charset.
			encoder = new JavaCodec("x-windows-949");
			decoder = new MS949Decoder();
			break;
		case Charset.SJIS:
			encoder = new SJISEncoder();
			decoder = new SJISDecoder();
			break;
		default:
			throw new TbSQLException(-90714, "unknown charset id " + charset);
		}
	}

	public int getMaxBytesPerChar() {
		// Taken from the encoder alone: the most bytes one char can need when encoding.
		return encoder.getMaxBytesPerChar();
	}

	public byte[] stringToBytes(String str, boolean fixed) throws SQLException {
		return fixed ? encoder.stringToFixedBytes(str) : encoder.stringToBytes(str);
	}

	public String bytesToString(byte[] bytes, int offset, int length, boolean fixed) throws SQLException {
		return fixed ? decoder.fixedBytesToString(bytes, offset, length) : decoder.bytesToString(bytes, offset, length);
	}

	public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen,
			boolean fixed) throws SQLException {
		return fixed ? decoder.fixedBytesToChars(srcBytes, srcStart, srcLen, destChars, destStart, destLen)
				: decoder.bytesToChars(srcBytes, srcStart, srcLen, destChars, destStart, destLen);
	}

	public int charsToBytes(char[] srcChars, int srcStart, int srcLen, byte[] destBytes, int destStart, int destLen,
			boolean fixed) throws SQLException {
		return fixed ? encoder.charsToFixedBytes(srcChars, srcStart, srcLen, destBytes, destStart, destLen)
				: encoder.charsToBytes(srcChars, srcStart, srcLen, destBytes, destStart, destLen);
	}
}
