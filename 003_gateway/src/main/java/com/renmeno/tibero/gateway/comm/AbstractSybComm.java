package com.renmeno.tibero.gateway.comm;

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
import java.util.StringTokenizer;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.log4j.Logger;

public abstract class AbstractSybComm extends DBLinkComm {
	private static Logger logger = Logger.getLogger(AbstractSybComm.class);

	AbstractSybComm(int poolSize, GatewayConfig serverConfig, TbTypeConverter typeConverter, TargetTypeConverter targetTypeConverter) {
		super(poolSize, serverConfig, typeConverter, targetTypeConverter);
	}

	/* return database type */
	protected abstract int getDatabase();

	/**
	 * Create RsetChunkMgr Object used by AbstractSybComm.
	 * @param typeConverter
	 */
	protected RSetChunkMgr createRsetChunkMgr(TbTypeConverter typeConverter) {
		// Long varchar data is bounded by the configured maximum.
		return new JDBC30RsetChunkMgr(typeConverter, getServerConfig().getMaxLongVarchar());
	}

	/**
	 * Connect To Sybase ASE or IQ using jdbc driver.
	 *
	 * @param requestMsg
	 * @throws SQLException
	 * @throws XAException
	 */
	protected void doAuthReqWithVer(TbMsgAuthReqWithVer requestMsg) throws SQLException, XAException {
		logger.info("doAuthReqWithVer called");
		super.doAuthReqWithVer(requestMsg);

		// TX mode 1 selects a plain connection; any other value opens an XA connection.
		boolean isXAConn = (1 != getTXMode());

		try {
			/* ----------
			 *  connect to sybase using JDBC driver.
			 * ---------- */
			doAuthReqWithVerInternal(requestMsg, isXAConn);
		}
		/*
		 * SQLException, XAException thrown by API call should be thrown to client as is.
		 * but other exceptions such as ClassNotFoundException, InstantiationException, should be boxed to SQLException.
		 */
		catch (SQLException sqlex) {
			throw sqlex;
		}
		catch (XAException xaex) {
			throw xaex;
		}
		catch(InvocationTargetException ie) {
			// Driver calls made through reflection arrive wrapped; unwrapping lets SQLException
			// and XAException reach the client unchanged.
			Throwable target = ie.getTargetException();
			if (target instanceof SQLException)
				throw (SQLException) target;
			if (target instanceof XAException)
				throw (XAException) target;
			throw new SQLException("Unable to connect to remote database. Cause: " +
					target.getClass().getName() + ": " + target.getMessage());
		}
		catch (Exception e) {
			// Reflection failures, such as a missing driver class or a non-numeric port, become
			// SQLException.
			throw new SQLException("Unable to connect to remote database. Cause: " +
					e.getClass().getName() + ": " + e.getMessage());
		}

		// Failing to read metadata does not fail the login; the error only goes into the trace
		// text.
		StringBuffer sb = new StringBuffer(256);
		try {
			sb.append("connection succeeded. [\n  DBProductName=");
			DatabaseMetaData dbmeta = getDBLinkConn().getMetaData();
			sb.append(dbmeta.getDatabaseProductName()).append("\n  DBProductVer=")
					.append(dbmeta.getDatabaseProductVersion()).append("\n  DriverName=")
					.append(dbmeta.getDriverName()).append("\n  DriverVer=")
					.append(dbmeta.getDriverVersion()).append("\n]");
		}catch(SQLException e) {
			sb.append("\n ## Error occurred during collecting connection info. ").append(e.toString()).append("\n]");
		}
		logger.trace(sb.toString());
	}

	/**
	 * Connect To Sybase ASE or IQ using jdbc driver.
	 *
	 * @param requestMsg
	 * @param isXAConn
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws SQLException
	 * @throws XAException
	 */
	private void doAuthReqWithVerInternal(TbMsgAuthReqWithVer requestMsg, boolean isXAConn)
			throws ClassNotFoundException, SecurityException, NoSuchMethodException,
			   InstantiationException, IllegalAccessException, IllegalArgumentException,
			   InvocationTargetException, SQLException, XAException
	{
		/* JDBC XA Datasource and Non-XA Datasource classname */
		String _dataSrcClassName = isXAConn ? "SybXADataSource" : "SybDataSource";

		/* check java version */
		String ver = System.getProperty("java.version");
		// jdbc4 driver by default; "1.x" runtimes read the single digit after "1.", so "1.5.0"
		// picks jdbc3, "1.8.0" jdbc4, and "11.0.2" does not start with "1." and keeps jdbc4.
		String dataSrcPkg = "com.sybase.jdbc4.jdbc.";
		if ((ver != null) && ver.startsWith("1.")) {
			int majorVer = Integer.parseInt(Character.toString(ver.charAt(2)));
			/* before java6 */
			if (majorVer < 6)
				dataSrcPkg = "com.sybase.jdbc3.jdbc.";
		}

		// The driver is loaded by name, so it is needed only at run time.
		Class clazz = null;

		/* set datasource class */
		clazz = Class.forName(dataSrcPkg + _dataSrcClassName);

		/* methods for creating datasource */
		Method funcSetUsr = clazz.getMethod("setUser", String.class);
		Method funcSetPwd = clazz.getMethod("setPassword", String.class);
		Method funcSetSvrName = clazz.getMethod("setServerName", String.class);
		Method funcSetPort = clazz.getMethod("setPortNumber", int.class);
		Method funcSetDBName = clazz.getMethod("setDatabaseName", String.class);
		Method funcSetSelectOpensCursor = clazz.getMethod("setSELECT_OPENS_CURSOR", String.class);

		// Requires a public no-argument constructor on the data source class.
		Object instance = clazz.newInstance();

		/* set username, password */
		funcSetUsr.invoke(instance, requestMsg.username);
		funcSetPwd.invoke(instance, requestMsg.passwd);

		/* dbname has the form of ip:port:dbname */
		StringTokenizer st = new StringTokenizer(requestMsg.dbname, ":");
		// dbname is split on ':', e.g. "dbhost:5000:pubs" gives server dbhost, port 5000, database
		// pubs; StringTokenizer skips empty tokens, so "dbhost::pubs" takes "pubs" as the port and
		// fails parsing.
		String svrName;
		if (st.hasMoreTokens()) {
			svrName = st.nextToken();
			/* set servername */
			funcSetSvrName.invoke(instance, svrName);
		} else
			throw new SQLException("Valid Format is \"DB_NAME=SERVER_IP:SERVER_PORT:DATABASENAME\"");
		Integer port;
		if (st.hasMoreTokens()) {
			port = Integer.valueOf(st.nextToken());
			/* set port */
			funcSetPort.invoke(instance, port);
		} else
			throw new SQLException("Valid Format is \"DB_NAME=SERVER_IP:SERVER_PORT:DATABASENAME\"");
		/* set database name */
		String dbName = null;
		// The database name is optional; without it setDatabaseName is never called and the trace
		// shows null.
		if (st.hasMoreTokens()) {
			dbName = st.nextToken();
			funcSetDBName.invoke(instance, dbName);
		}

		/* set SELECT_OPENS_CURSOR : true */
		funcSetSelectOpensCursor.invoke(instance, "true");

		/* for debug */
		logger.trace(new StringBuffer().append("login info: userid[")
				.append(requestMsg.username).append("] password[")
				.append("****").append("] server name[")
				.append(svrName).append("]+").append(" port[")
				.append(port).append("] database name[").append(dbName).append("]")
				.toString());

		/* ----------
		 * connect to sybase using JDBC driver.
		 * ---------- */
		Connection dblinkConn = null;
		// In XA mode the working Connection comes from the XAConnection, and all three objects are
		// stored together.
		if (isXAConn) {
			/* call getXAConnection */
			Method funcGetXAConnection = clazz.getMethod("getXAConnection");
			Object retObj = funcGetXAConnection.invoke(instance);
			XAConnection xaConn = (XAConnection) retObj;
			/* call getConnection */
			dblinkConn = xaConn.getConnection();
			/* turn off auto commit */
			dblinkConn.setAutoCommit(false);
			/* get XAResource */
			XAResource xaResource = xaConn.getXAResource();
			/* reset XA resource transaction timeout */
			xaResource.setTransactionTimeout(0);
			/* set dblinkconn, xaconn and xaresource to use */
			setXAConnection(xaConn);
			// Auto-commit is off in both modes, so nothing commits until the gateway commits.
			setDBLinkConn(dblinkConn);
			setXAResource(xaResource);
		}
		/* NON-XA */
		else {
			/* call getConnection */
			Method funcGetConnection = clazz.getMethod("getConnection");
			Object retObj = funcGetConnection.invoke(instance);
			dblinkConn = (Connection) retObj;
			/* turn off auto commit */
			dblinkConn.setAutoCommit(false);
			/* set dblinkconn to use */
			setDBLinkConn(dblinkConn);
		}

		/* set transaction isolation level */
		String txIsolLvl = getServerConfig().getTxIsolationLevel();
		// A null or empty setting leaves the driver's isolation level untouched.
		if (txIsolLvl != null && txIsolLvl.length() > 0) {
			try {
				int txIsolLvlInt = -1;
				// Underscores and spaces are removed, so "read_committed" and "Read Committed"
				// both match; "NONE" is compared against the raw text.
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

				// An unknown name or a failed set is only logged; the connection is kept.
				if (txIsolLvlInt > -1) {
					logger.info("invoke Connection.setTransactionIsolation(int) on target db: " + txIsolLvl);
					dblinkConn.setTransactionIsolation(txIsolLvlInt);
				} else {
					logger.error("invalid transaction isolation level. :" + txIsolLvl);
				}
			} catch (SQLException e) {
				logger.error("cannot change transaction isolation level.", e);
			}
		}
	}

	/**
	 * Create xid for Master Distributed Transaction
	 */
	protected Xid createXid(String gXid) {
		// The Xid is seeded with the calling thread's hash code.
		long hid = Thread.currentThread().hashCode();
		return XidImpl.getUniqueXid((int)hid);
	}
}
