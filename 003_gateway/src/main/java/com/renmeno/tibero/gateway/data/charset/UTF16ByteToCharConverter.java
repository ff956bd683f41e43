/*
 * UTF-16 decoder built entirely from UnicodeByteToCharConverter, configured with 1 and false.
 */
package com.renmeno.tibero.gateway.data.charset;

public class UTF16ByteToCharConverter extends UnicodeByteToCharConverter {

	public UTF16ByteToCharConverter() {
		super( 1, false );
	}

}
