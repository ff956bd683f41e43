package com.renmeno.tibero.gateway.data;

/**
 * SQL Server: its driver reports some columns with its own codes (microsoft.sql.Types).
 */
public class SQLServerTypeConverter extends TargetTypeConverter {

	public SQLServerTypeConverter(boolean supportsNCharSetType) {
		super(supportsNCharSetType);
	}

	public int getTbType(int javaSqlType) {
		switch (javaSqlType) {
		case -155:	// DATETIMEOFFSET
		case -151:	// DATETIME
		case -150:	// SMALLDATETIME
			return 7;
		case -148:	// MONEY
		case -146:	// SMALLMONEY
			return 1;
		default:
			return super.getTbType(javaSqlType);
		}
	}
}
