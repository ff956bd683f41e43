package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

/**
 * Charset ids, as the config's ENCODING names them and as they go over the wire. 2 and 4 are the
 * config's defaults for the database and national charsets.
 */
public class Charset {

	public static final int ASCII = 1;
	public static final int UTF8 = 2;
	public static final int EUCKR = 3;
	public static final int UTF16 = 4;
	public static final int MS949 = 5;
	public static final int SJIS = 6;

	/**
	 * Case, '-' and '_' are ignored, so "utf-8", "UTF8" and "Shift_JIS" are all found.
	 */
	public static int getCharSet(String name) throws TbSQLException {
		switch (name.toUpperCase().replace("-", "").replace("_", "")) {
		case "ASCII":		return ASCII;
		case "UTF8":		return UTF8;
		case "EUCKR":		return EUCKR;
		case "UTF16":		return UTF16;
		case "MS949":		return MS949;
		case "SJIS":
		case "SHIFTJIS":	return SJIS;
		default:
			throw new TbSQLException(-90714, "unknown charset " + name);
		}
	}
}
