package com.renmeno.tibero.gateway.data;

import java.sql.Types;

/**
 * Maps the java.sql.Types a target driver reports for a column to the gateway's type codes: 1
 * number, 2 char, 3 varchar, 4 raw, 5 date, 6 time, 7 timestamp, 10 long, 11 long raw, 18/19
 * national char/varchar. Subclasses map their own driver's codes and hand the rest to this one.
 */
public abstract class TargetTypeConverter {

	private boolean supportsNCharSetType;

	protected TargetTypeConverter(boolean supportsNCharSetType) {
		this.supportsNCharSetType = supportsNCharSetType;
	}

	/**
	 * When false, national types map to 2 and 3 and are sent in the database charset.
	 */
	public boolean supportsNationalCharSetType() {
		return supportsNCharSetType;
	}

	public int getTbType(int javaSqlType) {
		switch (javaSqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return 1;
		case Types.CHAR:
			return 2;
		case Types.NCHAR:
			return supportsNCharSetType ? 18 : 2;
		case Types.NVARCHAR:
			return supportsNCharSetType ? 19 : 3;
		case Types.BINARY:
		case Types.VARBINARY:
			return 4;
		case Types.DATE:
			return 5;
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return 6;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 7;
		// ResultSetMgr turns 10 into 3, or 19 for LONGNVARCHAR, and 11 into 4.
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return 10;
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return 11;
		default:
			// VARCHAR, BIT, BOOLEAN and every other type are read with getString.
			return 3;
		}
	}
}
