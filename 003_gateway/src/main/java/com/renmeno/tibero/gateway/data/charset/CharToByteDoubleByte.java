package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

/**
 * conversion class to convert Unicode characters to a double byte
 * character set using index tables.
 */
public class CharToByteDoubleByte {

	/* charsToBytes() parameter for strict substitution mode */
	protected boolean subMode = true;

	/* substitution bytes to use when in substitution mode */
	protected byte[] subBytes = {'?'};
	
	/* Index table used to map the high byte of a UTF-16 char to the base
	   of the index2 table.*/
	protected short[] index1;

	/* the index2 table holding the native code points */
	protected String[] index2; 

	/* amount of bytes returned by getBytes() for a character. 
	*/	
	public int getMaxBytesPerChar(){ return 2; }

	public short[] getIndex1() { return index1; }
	public String[] getIndex2() { return index2; }

	/**
 	 * calculate the native code point of input character unit
 	 * it can be used by subclass to get the native code point. 
	 */
	protected int getNative(char src) {
		// Two-level lookup: index1 by high byte gives a base shifted left 8. Its bits above 12
		// pick the index2 string, and its low 12 bits plus the char's low byte give the offset.
		// E.g. index1[0xAC]=0x0123 and src 0xAC01 give string 0x12, offset 0x301.
		int nativeCode = (index1[(src & 0xff00) >> 8]) << 8;

		// A result of 0 means the char has no native code point.
		return (index2[nativeCode >> 12].charAt((nativeCode & 0xfff) + (src & 0x00ff)));
	}

	/* return TRUE or FALSE if character's native code point is valid */
	public boolean canConvert(char ch) { 
		byte[] output = new byte[2];
		// NUL and chars below 0x80 always convert; others need a nonzero table entry.
		if (ch != 0 && convSingleByte(ch, output) == 0) {		
			return (getNative(ch) != 0);
		} else {
			return true;
		}
	}
	
	/**
	 * Just convert single byte character
	 * @return zero if fails
	 */
	protected int convSingleByte(char unicode, byte[] output) {

		// ASCII passes through as one byte. Returning 0 sends the caller to the table lookup.
		if (unicode < 0x0080) {
			output[0] = (byte)(unicode & 0x007f);
			return 1;
		}

		return 0;
	}
	
	/**
	 * Converts characters from a Unicode char array to a byte array
	 * @return the number of bytes written to the output array. 
	 */		
	public int convert(char[] chars, int charOff, int charEnd, byte[] bytes, int byteOff, int byteEnd) 
		throws TbSQLException {
		
		int charLoc = 0; 	// char index to get the char, used by charsToBytes
		int byteLoc = 0; 	// byte index to get byte converted
		char pendingHighSurrogate = 0;
		
		// for all characters to convert
		byte[] subArr = new byte[2];
		
		charLoc = charOff;
		byteLoc = byteOff;
		
		// check for a pending high surrogate
		if (pendingHighSurrogate != 0) {

			pendingHighSurrogate = 0;
			if (chars[charOff] < 0xdc00 || chars[charOff] > 0xdfff) {
				throw new TbSQLException(-90714, "Malformed input");	
			}

			if (subMode) {
				int subLen = subBytes.length;

				if (byteLoc + subLen > byteEnd) 
					throw new TbSQLException(-90714, "Conversion buffer overflow");

				for(int i = 0; i < subBytes.length; i++) {
					bytes[byteLoc++] = subBytes[i];
				}
				charLoc++;
			} else {
				throw new TbSQLException(-90714, "Unknown character");	
			}
		}
		
		for(; charLoc < charEnd; ) {
			// current end offset of bytes to be returned, 
			// it will be determined individually
			int charByteLen = 2;

			// increment offset
			int increOff = 1;
			char tempChar = chars[charLoc];
			byte[] charBytes = subArr;

			// check Is character a high suroggate or single ?
			if (tempChar >= 0xd800 && tempChar <= 0xdbff) {

				// Is Surrogate pair at end of input ?
				if (charLoc + 1 >= charEnd) {
					// save high surrogate as pending
					pendingHighSurrogate = tempChar;
					// A high surrogate as the last input char stops the loop, and nothing is
					// written for it.
					break;
				}
			
				// expect low surrogate for multibyte characters
				char lowSurrogate = chars[charLoc + 1];
				if (lowSurrogate < 0xdc00 || lowSurrogate > 0xdfff) 
					throw new TbSQLException(-90714, "Malformed input");

				if (subMode) {	// use substitution mode
					charBytes = subBytes;
					charByteLen = subBytes.length;
				} else {
					throw new TbSQLException(-90714, "Unknown character");	
				}

				// A pair always consumes two chars and is written as subBytes.
				increOff = 2;
			} else if (tempChar >= 0xdc00 && tempChar <= 0xdfff) { // unpaired surrogate
				// A lone low surrogate is rejected regardless of subMode.
				throw new TbSQLException(-90714, "Malformed input");	
			} else {								

				// charBytes is subArr here, so an ASCII byte is written straight into it.
				charByteLen = convSingleByte(tempChar, charBytes);
				// it will check whether the character is a one-byte or two-byte char and
				// call the appropriate convert method.
				if (charByteLen == 0) { // doublebyte character
										
					int nativeVal = getNative(tempChar);
					if (nativeVal != 0) { // result is found from the table

						// The native value is written high byte first, e.g. 0x1234 becomes 0x12,
						// 0x34.
						charBytes[0] = (byte)((nativeVal & 0xff00) >> 8);
						charBytes[1] = (byte)(nativeVal & 0x00ff);
						charByteLen = 2;
						
					} else {
						if (subMode) {
							charBytes = subBytes;
							charByteLen = subBytes.length;
						} else {
							throw new TbSQLException(-90714, "Unknown character");	
						}						
					}
				}
			}
			
			// check for sufficient output space
			if (byteLoc + charByteLen > byteEnd) {
				// not enough space in output byte array
				throw new TbSQLException(-90714, "Conversion buffer overflow");
			}
			
			// move the bytes to output byte array
			for (int i = 0; i < charByteLen; ++i){
				// The space check runs before copying, so a char is either fully written or not at
				// all.
				bytes[byteLoc++] = charBytes[i];
			}
			
			// increase char position
			charLoc += increOff;
		}
				
		// return the number of bytes written
		return (byteLoc - byteOff);
	}
}
