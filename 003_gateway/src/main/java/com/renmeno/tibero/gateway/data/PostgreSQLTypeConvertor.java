package com.renmeno.tibero.gateway.data;

/**
 * PostgreSQL: booleans come as BIT and read as "t"/"f", as varchar like every link. Money comes as
 * DOUBLE, a number that PostgreSQLRsetChunkMgr reads with getDouble.
 */
public class PostgreSQLTypeConvertor extends TargetTypeConverter {

	public PostgreSQLTypeConvertor(boolean supportsNCharSetType) {
		super(supportsNCharSetType);
	}
}
