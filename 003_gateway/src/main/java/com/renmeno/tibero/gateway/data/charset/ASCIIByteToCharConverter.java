package com.renmeno.tibero.gateway.data.charset;

/**
 * Maps bytes 0..127 directly to chars. Every negative (high-bit) byte becomes subChars[0]. One
 * char is written per byte.
 */
public class ASCIIByteToCharConverter {
	/* bytesToChars() parameter for strict substitution mode */
	protected boolean subMode = true;

	/* substitution character to use when in substitution mode */
	protected char[] subChars = { '?' };

	/* convert input bytes in inArr to output chars in outArr */
	public int convert(byte[] inArr, int inStart, int inEnd, char[] outArr, int outStart, int outEnd) {
		int inLoc = 0;
		int outLoc = 0;

		inLoc = inStart;
		outLoc = outStart;

		while (inLoc < inEnd && outLoc < outEnd) {
			byte b = inArr[inLoc++];

			if (b >= 0) {
				outArr[outLoc++] = (char)b;
			} else {
				if (subMode) {
					// Use substitution string
					outArr[outLoc++] = subChars[0];
				} else {
					// Unknown character
					outArr[outLoc++] = subChars[0];
				}
			}
		}

		// Counts chars written. The loop stops when the output fills, so trailing input may be
		// left unread.
		return (outLoc - outStart);
	}
}
