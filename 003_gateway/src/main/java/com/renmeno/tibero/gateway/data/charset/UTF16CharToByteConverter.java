/*
 * UTF-16 encoder built entirely from UnicodeCharToByteConverter, configured with 1 and false.
 */
package com.renmeno.tibero.gateway.data.charset;

public class UTF16CharToByteConverter extends UnicodeCharToByteConverter {

	public UTF16CharToByteConverter() {
		super( 1, false );
	}

}
