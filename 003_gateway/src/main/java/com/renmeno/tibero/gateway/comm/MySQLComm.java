/*
 * Specialises the reflective JDBC link for MySQL: the constructor supplies MySQL's plain and XA
 * data source class names when the config leaves them empty, and after the inherited connect the
 * session is switched to ANSI_QUOTES.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbMsgAuthReqWithVer;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.transaction.xa.XAException;

import org.apache.log4j.Logger;

public class MySQLComm extends JDBC30Comm {
    private static Logger logger = Logger.getLogger(MySQLComm.class);
    
    private static final String DEFAULT_DATASOURCE_CLASS = "com.mysql.jdbc.jdbc2.optional.MysqlDataSource";
    private static final String DEFAULT_XA_DATASOURCE_CLASS = "com.mysql.jdbc.jdbc2.optional.MysqlXADataSource";

    protected MySQLComm(GatewayConfig serverConfig, TbTypeConverter typeConverter, TargetTypeConverter targetTypeConverter) {
		super(serverConfig, typeConverter, targetTypeConverter);
        
        // Defaults are written into the shared config object after super returns; the parent
        // constructor does not read these names, so they are set before doAuthReqWithVer needs
        // them.
        String dataSourceClassName = serverConfig.getDataSourceClassName();
        if (dataSourceClassName == null || dataSourceClassName.length() == 0) {
            serverConfig.setDataSourceClassName(DEFAULT_DATASOURCE_CLASS);
        }
        String xaDataSourceClassName = serverConfig.getXaDataSourceClassName();
        if (xaDataSourceClassName == null || xaDataSourceClassName.length() == 0) {
            serverConfig.setXaDataSourceClassName(DEFAULT_XA_DATASOURCE_CLASS);
        }
    }
    
    protected void doAuthReqWithVer(TbMsgAuthReqWithVer request) throws java.sql.SQLException, XAException {
        // The session setting below needs the connection that this parent call stores.
        super.doAuthReqWithVer(request);

        // ANSI_QUOTES makes MySQL read double quotes as identifier quotes rather than string
        // delimiters; any failure is only logged, so authentication still succeeds.
        logger.info("SET SQL_MODE=ANSI_QUOTES");
        try {
            Connection dblinkConn = this.getDBLinkConn();
            Statement stmt = dblinkConn.createStatement();
            stmt.execute("SET SQL_MODE=ANSI_QUOTES");
            stmt.close();

        } catch (Exception e) {
            logger.error("cannot change sql_mode.", e);
        }
    }
    
    protected int getDatabase()
    {
        return GatewayConstants.MYSQL;
    }
}
