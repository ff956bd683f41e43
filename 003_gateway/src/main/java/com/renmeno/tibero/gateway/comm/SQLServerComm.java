/*
 * Opens the SQL Server side of a db-link after the base class has handled the auth request, and
 * tells the base class which database constant and result-set chunk manager to use.
 * doAuthReqWithVer splits the dbname string into server, port and database. It builds either a
 * plain data source or an XA data source, depending on getTXMode(), and hands the connection to
 * the base-class setters, plus the XA connection and resource in global mode. After connecting it
 * logs driver metadata at trace level and applies the configured isolation level. createXid
 * ignores its argument and derives the transaction id from the calling thread.
 */
package com.renmeno.tibero.gateway.comm;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import com.microsoft.sqlserver.jdbc.SQLServerXADataSource;
import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.cursor.JDBC30RsetChunkMgr;
import com.renmeno.tibero.gateway.cursor.RSetChunkMgr;
import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbMsgAuthReqWithVer;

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

public class SQLServerComm extends DBLinkComm {
	
	private static Logger logger = Logger.getLogger(SQLServerComm.class);

	/**
	 * Passes the configured maximum cursor cache size as the base class's first argument,
	 * alongside the config and both converters.
	 */
	protected SQLServerComm(GatewayConfig serverConfig, TbTypeConverter typeConverter, TargetTypeConverter targetTypeConverter) {
		super(serverConfig.getMaxCursorCacheSize(), serverConfig, typeConverter, targetTypeConverter);
	}

	@Override
	protected int getDatabase() {
		return GatewayConstants.SQL_SERVER;
	}

	@Override
	protected RSetChunkMgr createRsetChunkMgr(TbTypeConverter typeConverter) {
		// Result sets are chunked by a JDBC30RsetChunkMgr bounded by the configured maximum
		// long-varchar size.
		return new JDBC30RsetChunkMgr(typeConverter, getServerConfig().getMaxLongVarchar());
	}

	/**
	 * verify user & db-link info & configure db-link connection sub-protocol. <br/>
	 * initializing specific dblink connections. </br>
	 * 
	 * <ul>
	 * <b>Connecting SQLServer:</b> <br>
	 * 1. check dbname's syntax is correct<br>
	 * 2. create native XAConnection/plain JDBC Connection.<br>
	 * 3. set transaction-isolation-level<br>
	 */
	@Override
	protected void doAuthReqWithVer(TbMsgAuthReqWithVer reqWithVer)
			throws SQLException, XAException {
		logger.info("doAuthReqWithVer called.");
		// The base class runs first, so getTXMode() below reflects whatever it derived from the
		// request.
		super.doAuthReqWithVer(reqWithVer);

		Connection dblinkConn = null;
		// A TX mode of exactly 1 gets a plain local connection; any other value takes the XA
		// branch.
		if (1 == this.getTXMode()) {
			/***************************************************************
			 *                    Non-global TransactionMode
			 ***************************************************************/
			logger.info("LOCAL Transaction mode starting...");
			
			SQLServerDataSource ds = new SQLServerDataSource();
			ds.setUser( reqWithVer.username );
			ds.setPassword( reqWithVer.passwd );
			// dbname needs three colon-separated tokens, e.g. "host:1433:sales" gives server host,
			// port 1433, database sales; a missing token throws SQLException and extra tokens are
			// ignored. StringTokenizer skips empty tokens, so "host::sales" makes "sales" the port
			// and Integer.parseInt throws NumberFormatException.
			StringTokenizer st = new StringTokenizer(reqWithVer.dbname, ":");
			if(st.hasMoreTokens()) { ds.setServerName( st.nextToken()); }
			else throw new SQLException("Valid Format is \"DB_NAME=SQLSERVER_IP:SQLSERVER_PORT:SQLSERVER_DATABASENAME\"");
			if(st.hasMoreTokens()) { ds.setPortNumber( Integer.parseInt(st.nextToken())); }
			else throw new SQLException("Valid Format is \"DB_NAME=SQLSERVER_IP:SQLSERVER_PORT:SQLSERVER_DATABASENAME\"");
			if(st.hasMoreTokens()) { ds.setDatabaseName( st.nextToken()); }
			else throw new SQLException("Valid Format is \"DB_NAME=SQLSERVER_IP:SQLSERVER_PORT:SQLSERVER_DATABASENAME\"");
			ds.setSelectMethod("cursor");
			
			dblinkConn = ds.getConnection();
			// With auto-commit off, work on this connection is only committed or rolled back
			// explicitly.
			dblinkConn.setAutoCommit(false);
			setDBLinkConn(dblinkConn);
		} else {
			/***************************************************************
			 *                     Global TransactionMode
			 ***************************************************************/
			logger.info("GLOBAL Transaction mode starting...");
			
			SQLServerXADataSource ds = new SQLServerXADataSource();
			ds.setUser( reqWithVer.username );
			ds.setPassword( reqWithVer.passwd );
			// Same three-token parsing and the same errors as the local branch.
			StringTokenizer st = new StringTokenizer(reqWithVer.dbname, ":");
			if(st.hasMoreTokens()) { ds.setServerName( st.nextToken()); }
			else throw new SQLException("Valid Format is \"DB_NAME=SQLSERVER_IP:SQLSERVER_PORT:SQLSERVER_DATABASENAME\"");
			if(st.hasMoreTokens()) { ds.setPortNumber( Integer.parseInt(st.nextToken())); }
			else throw new SQLException("Valid Format is \"DB_NAME=SQLSERVER_IP:SQLSERVER_PORT:SQLSERVER_DATABASENAME\"");
			if(st.hasMoreTokens()) { ds.setDatabaseName( st.nextToken()); }
			else throw new SQLException("Valid Format is \"DB_NAME=SQLSERVER_IP:SQLSERVER_PORT:SQLSERVER_DATABASENAME\"");
			ds.setSelectMethod("cursor");
			
			XAConnection xaConn = ds.getXAConnection();
			// The statement connection is taken from the XA connection, so its work belongs to
			// whatever branch the XAResource below starts; all three objects are registered
			// together.
			dblinkConn = xaConn.getConnection();
			dblinkConn.setAutoCommit(false);
			XAResource xaResource = xaConn.getXAResource();
			// Under the XA interface a timeout of 0 means the resource manager's default timeout
			// applies.
			xaResource.setTransactionTimeout( 0 );

			setXAConnection( xaConn );
			setDBLinkConn( dblinkConn );
			setXAResource( xaResource );
		}

		// Metadata failures are caught and appended to the log text, so collecting connection info
		// never aborts the connect.
		StringBuffer sb = new StringBuffer(256);
		try {
			sb.append("connection succeeded. [\n  DBProductName=");
			DatabaseMetaData dbmeta = dblinkConn.getMetaData();
			sb.append(dbmeta.getDatabaseProductName())
				.append("\n  DBProductVer=").append( dbmeta.getDatabaseProductVersion() )
				.append("\n  DriverName=").append( dbmeta.getDriverName() )
				.append("\n  DriverVer=").append( dbmeta.getDriverVersion() ).append("\n]");
		} catch(SQLException sqle) {
			sb.append("\n ## Error occurred during collecting connection info. ")
				.append(sqle.toString()).append("\n]");
		}
		logger.trace(sb.toString());

		// set transaction-isolation-level
		String txIsolLvl = this.getServerConfig().getTxIsolationLevel();
		// A null or empty setting skips isolation setup entirely.
		if (txIsolLvl != null && txIsolLvl.length() > 0) {
			try {
				int txIsolLvlInt = -1;
				// Underscores and spaces are stripped before matching, so "read_committed" or
				// "Read Committed" both map to TRANSACTION_READ_COMMITTED, while "NONE" is
				// compared against the unmodified value.
				String tmp = txIsolLvl.replaceAll("[_ ]", "");
				if ("NONE".equalsIgnoreCase(txIsolLvl))
					txIsolLvlInt = Connection.TRANSACTION_NONE;
				else if ("READUNCOMMITTED".equalsIgnoreCase(tmp))
					txIsolLvlInt = Connection.TRANSACTION_READ_UNCOMMITTED;
				else if ("READCOMMITTED".equalsIgnoreCase(tmp))
					txIsolLvlInt = Connection.TRANSACTION_READ_COMMITTED;
				else if ("REPEATABLEREAD".equalsIgnoreCase(tmp))
					txIsolLvlInt = Connection.TRANSACTION_REPEATABLE_READ;
				else if ("SERIALIZABLE".equalsIgnoreCase(tmp))
					txIsolLvlInt = Connection.TRANSACTION_SERIALIZABLE;

				// -1 means no JDBC constant matched; the raw configured text is then appended to
				// SET TRANSACTION ISOLATION LEVEL, e.g. "SNAPSHOT" runs "SET TRANSACTION ISOLATION
				// LEVEL SNAPSHOT".
				if (txIsolLvlInt > -1) {
					logger.info(new StringBuffer().append(
							"invoke Connection.setTransactionIsolation(int) on target db: ")
							.append(txIsolLvl).toString());
					dblinkConn.setTransactionIsolation(txIsolLvlInt);
				} else {
					logger.info(new StringBuffer().append("set transaction isolation level: ").append(txIsolLvl).toString());
					Statement stmt = dblinkConn.createStatement();
					try {
						stmt.execute(new StringBuffer().append("SET TRANSACTION ISOLATION LEVEL ").append(txIsolLvl).toString());
					} finally {
						// The statement is closed even when execute throws.
						stmt.close();
					}
				}
			} catch (SQLException sqle) {
				// Isolation errors are logged and not rethrown, so the connection stays registered
				// with its existing level.
				logger.error("cannot change transaction isolation level.", sqle);
			}
		}
	}

	@Override
	/**
	 * create Xid from the current thread's hashCode (gXid is not used)
	 */
	protected Xid createXid(String gXid) {
		// hashCode is an int widened to long and cast back, so no bits are lost; every call from
		// the same thread passes the same value to XidImpl.getUniqueXid.
		long hashId = Thread.currentThread().hashCode();
		return XidImpl.getUniqueXid( (int)hashId );
	}
}
