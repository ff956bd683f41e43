package com.renmeno.tibero.gateway.data;

/**
 * The generic mapping, for drivers that report only java.sql.Types.
 */
public class JDBC30TypeConverter extends TargetTypeConverter {

	public JDBC30TypeConverter(boolean supportsNCharSetType) {
		super(supportsNCharSetType);
	}
}
