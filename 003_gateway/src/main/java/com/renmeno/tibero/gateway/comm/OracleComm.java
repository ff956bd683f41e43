/*
 * Connects to Oracle through DriverManager and the thin driver rather than a reflective
 * DataSource, opening only a plain connection with auto-commit off. It reuses the JDBC 3.0 chunk
 * manager and the thread-hash Xid scheme of JDBC30Comm.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.cursor.JDBC30RsetChunkMgr;
import com.renmeno.tibero.gateway.cursor.RSetChunkMgr;
import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbMsgAuthReqWithVer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import org.apache.log4j.Logger;

public class OracleComm extends DBLinkComm 
{
    private static Logger logger = Logger.getLogger(OracleComm.class);
            
    protected OracleComm(GatewayConfig serverConfig , TbTypeConverter typeConverter, TargetTypeConverter targetTypeConverter) {
        super(serverConfig.getMaxCursorCacheSize(), serverConfig, typeConverter, targetTypeConverter);
    }

    protected int getDatabase()
    {
        return GatewayConstants.ORACLE;
    }
    
    protected RSetChunkMgr createRsetChunkMgr(TbTypeConverter typeConverter) 
    {
        return new JDBC30RsetChunkMgr(typeConverter, getServerConfig().getMaxLongVarchar());
    }
    
    protected void doAuthReqWithVer(TbMsgAuthReqWithVer request) throws java.sql.SQLException, XAException
    {
        logger.info("doAuthReqWithVer called");
        super.doAuthReqWithVer(request);
        Connection dblinkConn;
        try {
            // A missing driver class is only printed; getConnection then throws SQLException if no
            // registered driver accepts the URL.
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        
        // dbname is appended unchanged after the thin prefix, e.g. "dbhost:1521:ORCL" becomes
        // jdbc:oracle:thin:@dbhost:1521:ORCL, so it must already be in a form the thin driver
        // accepts.
        String url = "jdbc:oracle:thin:@" + request.dbname;
        String userid = request.username;
        String passwd = request.passwd;
        // Connection errors propagate directly as SQLException, and no link connection is stored.
        dblinkConn = DriverManager.getConnection(url, userid, passwd);
        dblinkConn.setAutoCommit(false);
        setDBLinkConn(dblinkConn);
        logger.trace("connection succeeded: [" + request + "]");               
    }
    
    protected Xid createXid(String gXid)
    {
        // As in JDBC30Comm, gXid is ignored and the current thread's hashCode is the only input.
        long hashId = Thread.currentThread().hashCode();
        return (XidImpl.getUniqueXid((int)hashId));
    }
}
