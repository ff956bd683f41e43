/*
 * Opens the remote link for a generic JDBC target by loading a configured DataSource class through
 * reflection, so no driver class is needed at compile time. doAuthReqWithVer runs the parent's
 * handling first, then picks a plain or XA data source by transaction mode and fills it from the
 * request. It stores the resulting connection, plus the XA connection and resource on the XA path,
 * through inherited setters. It then logs driver metadata and applies the configured isolation
 * level.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.cursor.JDBC30RsetChunkMgr;
import com.renmeno.tibero.gateway.cursor.RSetChunkMgr;
import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbMsgAuthReqWithVer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.log4j.Logger;

public class JDBC30Comm extends DBLinkComm {
	private static Logger logger = Logger.getLogger(JDBC30Comm.class);
	
	/**
	 * Only the maximum cursor cache size is read from the config here; the data source class names
	 * are read later, in doAuthReqWithVer.
	 */
	protected JDBC30Comm(GatewayConfig serverConfig, TbTypeConverter typeConverter, TargetTypeConverter targetTypeConverter) {
		super(serverConfig.getMaxCursorCacheSize(), serverConfig, typeConverter, targetTypeConverter);
    }
    
    protected int getDatabase()
    {
        return GatewayConstants.JDBC30;
    }
    
    /**
     * The gXid argument is ignored: the current thread's hashCode is the only input, so repeated
     * calls on one thread pass XidImpl.getUniqueXid the same int.
     */
    protected Xid createXid(String gXid) {
        long hashId = Thread.currentThread().hashCode();
        return (XidImpl.getUniqueXid((int)hashId));
    }
    
    protected RSetChunkMgr createRsetChunkMgr(TbTypeConverter typeConverter) {
        return new JDBC30RsetChunkMgr(typeConverter, getServerConfig().getMaxLongVarchar());
    }
    
    protected void doAuthReqWithVer(TbMsgAuthReqWithVer request) throws java.sql.SQLException, XAException {
    	logger.info("doAuthReqWithVer called");
        super.doAuthReqWithVer(request);
        Connection dblinkConn = null;
        
        // Any transaction mode other than 1 takes the XA path, which reads
        // XA_DATASOURCE_CLASS_NAME instead of DATASOURCE_CLASS_NAME and also registers an
        // XAConnection and XAResource.
        boolean xa = (1 != this.getTXMode());
        try {
            GatewayConfig gwConfig = this.getServerConfig();
            String dataSourceClassName = 
                xa ? gwConfig.getXaDataSourceClassName() : gwConfig.getDataSourceClassName();
            if (dataSourceClassName == null || dataSourceClassName.length() == 0) {
                throw new SQLException("Unable to connect to remote database. Cause: "
                        + (xa ? "XA_DATASOURCE_CLASS_NAME" : "DATASOURCE_CLASS_NAME") + " is null.");
            }
            
            // All five setters are looked up before the instance is built, so a class lacking any
            // of them fails even when dbname has no database part. setPortNumber takes a primitive
            // int, and invoke unboxes the Integer.
            Class clazz = Class.forName(dataSourceClassName);
            Method setUserMethod = clazz.getMethod("setUser", String.class);
            Method setPasswordMethod = clazz.getMethod("setPassword", String.class);
            Method setServerNameMethod = clazz.getMethod("setServerName", String.class);
            Method setPortNumberMethod = clazz.getMethod("setPortNumber", new Class[] {Integer.TYPE});
            Method setDatabaseNameMethod = clazz.getMethod("setDatabaseName", String.class);
            
            Object instance = clazz.newInstance();
            setUserMethod.invoke(instance, new Object[] {request.username});
            setPasswordMethod.invoke(instance, new Object[] {request.passwd});
            
            StringTokenizer st = new StringTokenizer(request.dbname, ":");
            String svrName;
            if (st.hasMoreTokens()) {
                svrName = st.nextToken();
            }
            else {
                throw new SQLException("Valid Format is \"DB_NAME=SERVER_IP:SERVER_PORT:DATABASENAME\"");
            }
            
            setServerNameMethod.invoke(instance, new Object[] {svrName});
            
            Integer port;
            if (st.hasMoreTokens()) {
                port = Integer.valueOf(st.nextToken());
            }
            else {
                throw new SQLException("Valid Format is \"DB_NAME=SERVER_IP:SERVER_PORT:DATABASENAME\"");
            }
            setPortNumberMethod.invoke(instance, new Object[] {port});
            
            // Without a third token setDatabaseName is never called and the log shows null.
            String dbName = null;
            if (st.hasMoreTokens()) {
                dbName = st.nextToken();
                setDatabaseNameMethod.invoke(instance, new Object[] {dbName});
            }
            
            logger.trace("login info: userid[" + request.username + "] password[****] server name[" + svrName + "]+" +
                " port[" + port + "] database name[" + dbName + "]");
            
            // Both branches turn auto-commit off so commits are explicit; the XA branch uses the
            // XAConnection's logical connection as the link connection.
            if (xa)
            {   
            	Method getXaConnectionMethod = clazz.getMethod("getXAConnection");
                Object retObj = getXaConnectionMethod.invoke(instance);
                XAConnection xaConn = (XAConnection) retObj;
                dblinkConn = xaConn.getConnection();
                dblinkConn.setAutoCommit(false);
                XAResource xaResource = xaConn.getXAResource();
                xaResource.setTransactionTimeout(0); // XA transaction 의 timeout 0(zero) 은 default timeout 을 사용하는 것이다.
                setXAConnection(xaConn);
                setDBLinkConn(dblinkConn);
                setXAResource(xaResource);
            }
            else {
            	Method getConnectionMethod = clazz.getMethod("getConnection");
                Object retObj = getConnectionMethod.invoke(instance);
                dblinkConn = (Connection) retObj;
                dblinkConn.setAutoCommit(false);
                setDBLinkConn(dblinkConn);
            }
        }
        catch (SQLException e) {
            // SQLException and XAException pass through unchanged; they precede the Exception
            // catch so they are not rewrapped.
            throw e;
        }
        catch (XAException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            // Reflective calls wrap driver errors, so the original is unwrapped and rethrown as
            // itself when it is an SQLException or XAException; anything else becomes an
            // SQLException naming its class.
            Throwable t = e.getTargetException();
            if (t instanceof SQLException) {
                throw (SQLException) t;
            }
            else if (t instanceof XAException) {
                throw (XAException) t;
            }
            throw new SQLException("Unable to connect to remote database. Cause: "
                + t.getClass().getName() + ": " + t.getMessage());
        }
        catch (Exception e) {  
            // Covers reflection and parsing failures such as a missing class or setter, failed
            // instantiation, a bad port number or a failed cast.
            throw new SQLException("Unable to connect to remote database. Cause: "
                + e.getClass().getName() + ": " + e.getMessage());
        }
        
        // Every failure above throws, so dblinkConn is set here; a metadata error only ends up in
        // the trace text and does not fail authentication.
        StringBuffer sb = new StringBuffer(256);
        try {
            sb.append("connection succeeded. [\n  DBProductName=");
            DatabaseMetaData dbmeta = dblinkConn.getMetaData();
            sb.append(dbmeta.getDatabaseProductName())
              .append("\n  DBProductVer=")
              .append(dbmeta.getDatabaseProductVersion())
              .append("\n  DriverName=")
              .append(dbmeta.getDriverName())
              .append("\n  DriverVer=")
              .append(dbmeta.getDriverVersion())
              .append("\n]");
        }
        catch (SQLException e) {
            sb.append("\n ## Error occurred during collecting connection info. ")
              .append(e.toString())
              .append("\n]");
        }
        logger.trace(sb.toString());
        
        String txIsolLvl = getServerConfig().getTxIsolationLevel();
        if (txIsolLvl != null && txIsolLvl.length() > 0) {
            try {
            	int txIsolLvlInt = -1;
	            // Only underscores and spaces are stripped, so "read_committed" and "Read
	            // Committed" both map to READ_COMMITTED; NONE is compared against the unstripped
	            // value.
	            String tmp = txIsolLvl.replaceAll("[_ ]", "");
	            if ("NONE".equalsIgnoreCase(txIsolLvl)) {
	            	txIsolLvlInt = Connection.TRANSACTION_NONE;
	            } else if ("READUNCOMMITTED".equalsIgnoreCase(tmp)) {
	            	txIsolLvlInt = Connection.TRANSACTION_READ_UNCOMMITTED;
	            } else if ("READCOMMITTED".equalsIgnoreCase(tmp)) {
	            	txIsolLvlInt = Connection.TRANSACTION_READ_COMMITTED;
	            } else if ("REPEATABLEREAD".equalsIgnoreCase(tmp)) {
	            	txIsolLvlInt = Connection.TRANSACTION_REPEATABLE_READ;
	            } else if ("SERIALIZABLE".equalsIgnoreCase(tmp)) {
	            	txIsolLvlInt = Connection.TRANSACTION_SERIALIZABLE;
	            }
	            
	            // A name that matched no constant is sent verbatim in a SET TRANSACTION ISOLATION
	            // LEVEL statement, leaving it to the target database to accept or reject.
	            if (txIsolLvlInt > -1) {
	            	logger.info("invoke Connection.setTransactionIsolation(int) on target db: " + txIsolLvl);
	            	dblinkConn.setTransactionIsolation(txIsolLvlInt);
	            } else {
	            	logger.info("set transaction isolation level: " + txIsolLvl);
	                Statement stmt = dblinkConn.createStatement();
	                try {
	                    stmt.execute("SET TRANSACTION ISOLATION LEVEL " + txIsolLvl);
	                } finally {
	                    stmt.close();
	                }
	            }
            } catch (SQLException e) {
                // Isolation errors are only logged; the connection stays open and authentication
                // still succeeds.
                logger.error("cannot change transaction isolation level.", e);
            }
        }
    }
}
