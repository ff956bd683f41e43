package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

/**
 * conversion class to convert Unicode characters to 7-bit ASCII bytes.
 */
public class ASCIICharToByteConverter {

	/* charsToBytes() parameter for strict substitution mode */
	protected boolean subMode = true;

	/* substitution bytes to use when in substitution mode */
	protected byte[] subBytes = {'?'};
	
	/* 
	 * amount of bytes returned by getBytes() for a character.
	 */	
	public int getMaxBytesPerChar() { return 1; }	

	/* return TRUE if the character is 7-bit ASCII */
	public boolean canConvert(char ch) { return (ch <= 127); }
	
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
		byte[] subArr = new byte[1];
		
		charLoc = charOff;
		byteLoc = byteOff;		
		
		// check for a pending high surrogate
		if (pendingHighSurrogate != 0) {
			pendingHighSurrogate = 0;
			if (chars[charOff] >= 0xdc00 && chars[charOff] <= 0xdfff) {
				throw new TbSQLException(-90714, "Unknown character");
			} else {
				// error
				throw new TbSQLException(-90714, "Invalid input");				
			}			
		}
		
		// Each pass consumes one char, or two for a surrogate pair, and emits either one ASCII
		// byte or all of subBytes.
		for(charLoc = charOff; charLoc < charEnd; ) {

			byte[] charBytes = subArr;
			int charByteLen = 1;	// character byte length
			int increOff = 1;		// increment offset
			char tempChar = chars[charLoc];
			char lowSurrogate = 0;

			// check Is character a high suroggate or single ?
			if (tempChar >= 0xd800 && tempChar <= 0xdbff) {

				// Is Surrogate pair at end of input ?
				if (charLoc + 1 == charEnd) {
					// save high surrogate as pending
					pendingHighSurrogate = tempChar;
					// A high surrogate as the last input char is not converted, and nothing is
					// written or counted for it.
					break;
				}
			
				// expect low surrogate for multibyte characters
				lowSurrogate = chars[charLoc + 1];
				if (lowSurrogate < 0xdc00 || lowSurrogate > 0xdfff) 
										throw new TbSQLException(-90714, "Invalid input");	
									
				// A supplementary character is never ASCII, so the whole pair becomes subBytes, or
				// is rejected when subMode is false.
				increOff = 2;	// increase char looping amount
				
				if (subMode) {	// use substitution mode
					charBytes = subBytes;
					charByteLen = subBytes.length;
				} else {
					throw new TbSQLException(-90714, "Unknown character");	
				}
							
			} else if (tempChar >= 0xdc00 && tempChar <= 0xdfff) { // unpaired surrogate
				// A low surrogate with no preceding high surrogate is rejected whatever subMode
				// is.
				throw new TbSQLException(-90714, "Invalid input");	
			} else {						
				if (tempChar <= 0x007f) {				
					// subArr is reused on every pass and is rewritten here before each single-byte
					// copy.
					subArr[0] = (byte)(tempChar & 0x007f);
				} else {
					if (subMode) {
						charBytes = subBytes;
						charByteLen = subBytes.length;
					} else {
						throw new TbSQLException(-90714, "Unknown character");	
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
				// Space is checked before any byte of the current char is copied, so an overflow
				// keeps earlier chars' bytes but never part of one char.
				bytes[byteLoc++] = charBytes[i];
			}
			
			// increase char position
			charLoc += increOff;
		}
				
		// return the number of bytes written
		return (byteLoc - byteOff);
	}
}
