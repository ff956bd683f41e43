package com.renmeno.tibero.gateway.data;

import java.sql.Types;

public class DataType {

	/**
	 * Maps a gateway type code to the java.sql.Types an OUT parameter is registered with. A DATE
	 * carries its time of day, as DATE binds and OUT values do (setTimestamp, getTimestamp). Codes
	 * without a mapping give OTHER.
	 */
	public static int getSqlType(int tbType) {
		switch (tbType) {
		case 1:		return Types.NUMERIC;
		case 2:		return Types.CHAR;
		case 3:		return Types.VARCHAR;
		case 4:		return Types.VARBINARY;
		case 5:		return Types.TIMESTAMP;
		case 6:		return Types.TIME;
		case 7:		return Types.TIMESTAMP;
		case 10:	return Types.LONGVARCHAR;
		case 11:	return Types.LONGVARBINARY;
		case 18:	return Types.NCHAR;
		case 19:	return Types.NVARCHAR;
		default:	return Types.OTHER;
		}
	}
}
