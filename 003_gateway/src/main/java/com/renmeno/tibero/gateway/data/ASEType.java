package com.renmeno.tibero.gateway.data;

/**
 * ASE and IQ: their driver reports only java.sql.Types, so the generic mapping applies.
 */
public class ASEType extends TargetTypeConverter {

	public ASEType(boolean supportsNCharSetType) {
		super(supportsNCharSetType);
	}
}
