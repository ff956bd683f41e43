package com.renmeno.tibero.gateway.data.charset;

/**
 * single byte character to unicode conversion.
 */
public class ByteToCharSingleByte {

	/* bytesToChars() parameter for strict substitution mode */
	protected boolean subMode = true;

	/* substitution character to use when in substitution mode */
	protected char[] subChars = { '?' };

	/*
	 * byte to unicode mapping table, indexed by the byte value plus 128
	 */
	protected String byteToCharTable;

	/**
	 * Provide chars to unicode mapping for subclass.
	 */
	protected char getUnicode(int byteVal) {
		// Shifts the signed byte -128..127 to index 0..255, e.g. byte -128 reads index 0. Indexes
		// past a shorter table return U+FFFD.
		byteVal += 128;
		if (byteVal >= byteToCharTable.length() || byteVal < 0)
			return '\ufffd';

		return byteToCharTable.charAt(byteVal);
	}

	/**
	 * Converts bytes to the equivalent characters.
	 *
	 * @param inArr
	 *            Array of bytes to be converted to characters.
	 * @param inOff
	 *            Position the conversion should begin at
	 * @param inEnd
	 *            Position the conversion should end at
	 * @param outArr
	 *            Output array.
	 * @param outOff
	 *            Position the output characters should be put.
	 * @param outEnd
	 *            Position the output should end at
	 */
	public int convert(byte[] inArr, int inOff, int inEnd, char[] outArr, int outOff, int outEnd) {
		int inLoc;
		int outLoc;

		inLoc = inOff;
		outLoc = outOff;

		while (inLoc < inEnd) {
			byte b = inArr[inLoc];

			// convert the bytes to characters
			{
				char c = getUnicode(b);
				// check the mapping result, if it is undefined, we know
				// that the mapping is unsuccessful
				if (c == '\ufffd') {
					// U+FFFD, whether from the table or from an out-of-range index, counts as
					// unmapped and becomes subChars[0].
					if (subMode)
						c = subChars[0];
					else
						c = subChars[0];
				}

				if (outLoc >= outEnd) {
					break;
				}
				outArr[outLoc] = c;
			}

			// One output char per input byte; conversion stops once the output range is full.
			inLoc++;
			outLoc++;
		}
		// return the number of characters written
		return (outLoc - outOff);
	}

	public String getByteToCharTable() {
		return byteToCharTable;
	}

}
