package com.renmeno.tibero.gateway.data;

import java.sql.Types;

/**
 * PostgreSQL: booleans come as BIT and read as "t"/"f", so they go out as varchar. Money comes as
 * DOUBLE, a number that PostgreSQLRsetChunkMgr reads with getDouble.
 */
public class PostgreSQLTypeConvertor extends TargetTypeConverter {

	public PostgreSQLTypeConvertor(boolean supportsNCharSetType) {
		super(supportsNCharSetType);
	}

	public int getTbType(int javaSqlType) {
		if (javaSqlType == Types.BIT || javaSqlType == Types.BOOLEAN)
			return 3;
		return super.getTbType(javaSqlType);
	}
}
