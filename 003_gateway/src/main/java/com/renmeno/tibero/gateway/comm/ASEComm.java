/*
 * Provides the Sybase ASE variant of the Sybase link communication: connection setup comes from
 * the parent class, and this class supplies only the ASE type code.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.data.TbTypeConverter;

public class ASEComm extends AbstractSybComm {
	protected ASEComm(GatewayConfig serverConfig, TbTypeConverter typeConverter, TargetTypeConverter targetTypeConverter) {
		// The configured maximum cursor cache size is passed as the pool size.
		super(serverConfig.getMaxCursorCacheSize(), serverConfig, typeConverter, targetTypeConverter);
	}

	protected int getDatabase() {
		return GatewayConstants.ASE;
	}
}
