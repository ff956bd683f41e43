/*
 * Sybase IQ variant of AbstractSybComm, sized by the configured cursor cache and reporting IQ as
 * its database so Gateway.init can reuse it when the configured type still matches.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.data.TbTypeConverter;

public class IQComm extends AbstractSybComm {

	protected IQComm(GatewayConfig serverConfig, TbTypeConverter typeConverter, TargetTypeConverter targetTypeConverter) {
		super(serverConfig.getMaxCursorCacheSize(), serverConfig, typeConverter, targetTypeConverter);
	}

	@Override
	protected int getDatabase() {
		return GatewayConstants.IQ;
	}
}
