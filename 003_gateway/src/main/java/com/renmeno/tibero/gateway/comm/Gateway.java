/*
 * Bridges one Tibero session to a remote database: init binds the Tibero socket and picks or
 * reuses a DBLinkComm for the configured database type, then processRequest loops reading messages
 * from TbComm, dispatches each by its numeric type to the DBLinkComm and writes the reply back.
 * The processingWithRemote flag marks the spans in which a remote call is in progress, is exposed
 * through processingWithRemote(), and doCancel cancels the current cursor's statement. The two
 * processException overloads turn SQL and XA errors into Tibero error replies and decide whether
 * the loop ends, after which both channels are closed. init must run before processRequest.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.TbSQLException;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.cursor.Cursor;
import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbMsg2pcCommit;
import com.renmeno.tibero.gateway.msg.TbMsg2pcPrepare;
import com.renmeno.tibero.gateway.msg.TbMsg2pcRollback;
import com.renmeno.tibero.gateway.msg.TbMsgAuthReqWithVer;
import com.renmeno.tibero.gateway.msg.TbMsgBeginGtx;
import com.renmeno.tibero.gateway.msg.TbMsgCloseCsr;
import com.renmeno.tibero.gateway.msg.TbMsgCommit;
import com.renmeno.tibero.gateway.msg.TbMsgExecdir;
import com.renmeno.tibero.gateway.msg.TbMsgExecute;
import com.renmeno.tibero.gateway.msg.TbMsgFetch;
import com.renmeno.tibero.gateway.msg.TbMsgPrepare;
import com.renmeno.tibero.gateway.msg.TbMsgPrepareBatchupdate;
import com.renmeno.tibero.gateway.msg.TbMsgPrepareExecute;
import com.renmeno.tibero.gateway.msg.TbMsgRollback;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.msg.rset.TbMsgFetchReply2;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.SQLException;

import javax.transaction.xa.XAException;

import org.apache.log4j.Logger;

public class Gateway
{
	private static Logger logger = Logger.getLogger(Gateway.class);

	// communication channel between gateway & dblink
	private DBLinkComm dblinkComm;
	// communication channel between gateway & tibero
	private TbComm tbComm;
	/**
	 * Set by init and read during request handling for the validation query, the target fetch size
	 * and the gateway name.
	 */
	private GatewayConfig serverConfig;

	/**
	 * Together with thrId, only echoed back in the dblink logon reply of message type 137.
	 */
	private int svrId;
	private int thrId;
	
	/**
	 * True from dispatch until just before the reply is written, so time spent sending to Tibero
	 * or blocked in readMsg never counts as remote work.
	 */
	private boolean processingWithRemote = false;

	/**
	 * Only the Tibero channel exists here; dblinkComm stays null until the first init.
	 */
	public Gateway () throws TbSQLException
	{
		this.tbComm = new TbComm();
	}

	/**
	 * May be called again on the same Gateway: the old remote channel is closed and then reused if
	 * its database type matches, otherwise replaced; for example an SQL_SERVER channel followed by
	 * a MYSQL config yields a new MySQLComm.
	 */
	public void init (Socket sock, GatewayConfig serverConfig
			, TbTypeConverter typeConv
			, TargetTypeConverter ttc 
			, int svrId, int thrId ) throws SQLException, IOException
	{
		this.serverConfig = serverConfig;
		this.svrId = svrId;
		this.thrId = thrId;
			
		// The Tibero socket is set up before the remote channel, so a failure here leaves
		// dblinkComm as it was.
		tbComm.createTbSocket(sock, serverConfig, typeConv);

		int database = serverConfig.getDatabase();
		int txMode = serverConfig.getTxMode();
		
		if(dblinkComm == null) {
			createDbLink(database, txMode, serverConfig, typeConv, ttc);
		} else {
			// Closed before either reinitialising it with the new cursor cache size or discarding
			// it.
			dblinkComm.close();
			if(dblinkComm.getDatabase() == database) {
				dblinkComm.init(serverConfig.getMaxCursorCacheSize(), typeConv);
			} else {
				dblinkComm = null;
				createDbLink(database, txMode, serverConfig, typeConv, ttc);
			}
		}
	}
		
	/**
	 * POSTGRESQL and GREENPLUM share PostgreSQLComm, and any database value not listed here falls
	 * to OracleComm.
	 */
	private void createDbLink(int database, int txMode, GatewayConfig serverConfig, TbTypeConverter typeConv, TargetTypeConverter ttc) {
		switch(database)
		{
		case GatewayConstants.SQL_SERVER:
			dblinkComm = new SQLServerComm(serverConfig, typeConv, ttc);
			break;
		case GatewayConstants.ASE:
			dblinkComm = new ASEComm(serverConfig, typeConv, ttc);
			break;
		case GatewayConstants.IQ:
			dblinkComm = new IQComm(serverConfig, typeConv, ttc);
			break;
		case GatewayConstants.POSTGRESQL:
		case GatewayConstants.GREENPLUM:
			dblinkComm = new PostgreSQLComm(serverConfig, typeConv, ttc);
			break;
		case GatewayConstants.JDBC30:
			dblinkComm = new JDBC30Comm(serverConfig, typeConv, ttc);
			break;
		case GatewayConstants.MYSQL:
			dblinkComm = new MySQLComm(serverConfig, typeConv, ttc);
			break;
		default:
			dblinkComm = new OracleComm(serverConfig, typeConv, ttc);
		}
	}

	/**
	 * Sends the connect reply first and gives up, closing both channels, if that fails; otherwise
	 * serves requests until a handler marks an error fatal, with the outer finally closing both
	 * channels on every exit.
	 */
	public void processRequest ()
	{
		int msgType;
		TbMsg request, reply;
		boolean batchStmtAlreadyPrepared, isFatal;

		logger.info("processing request");

		try
		{
			tbComm.sendConnectReply();
		}
		catch(SQLException ex)
		{
			logger.fatal("cannot send Connect Reply :" + ex);
			tbComm.close();
			dblinkComm.close();
			return;
		}

		msgType = 0;
		isFatal = false;
		request = null;
		reply = null;
		batchStmtAlreadyPrepared = false;

		try
		{
			while (isFatal == false)
			{
				try
				{
					// Cleared at the top of each pass so the blocking read below is never reported
					// as remote work.
					processingWithRemote = false;
					try
					{
						request = tbComm.readMsg();
					}
					catch(SocketTimeoutException e)
					{
						// idle socket: validate the remote connection
						try
						{
							logger.info("tbcomm idle timeout -> do connection validation");
							processingWithRemote = true;
							// Runs the validation query on a fresh cursor and only checks that
							// execute does not throw; rows are not read.
							dblinkComm.createCursor();
							Cursor csr = dblinkComm.openCursor(serverConfig.getValidationQuery());
							csr.createStatement(dblinkComm.getDBLinkConn(), serverConfig.getTargetDBFetchSize());
							csr.execute();
							logger.info("connection validation finished successfully");

						}
						catch(Exception ex)
						{
							logger.error("connection validation failed", ex);
							isFatal = true;
							// Leaves the while loop directly, so no error reply is sent; the
							// finally below still closes the cursor and the outer finally closes
							// both channels.
							break;
						}
						finally
						{
							processingWithRemote = false;
							dblinkComm.closeCursor(Cursor.CSR_STATE_MAX);
						}
						// Goes back to reading without touching msgType, which keeps the previous
						// request's type.
						continue;
					}
					// msgType selects both the handler here and the error mapping in
					// processException.
					msgType = request.getMsgType();
					logger.debug("Requested message type : " + msgType);

					// Set before any remote call so doCancel has something to cancel while the
					// remote database works.
					processingWithRemote = true;
					
					switch(msgType)
					{
						// Prepare opens a new cursor whose id later execute, fetch and close
						// requests use to find it again.
						case 3:
							dblinkComm.createCursor();
							dblinkComm.openCursor(((TbMsgPrepare) request).sql);
							reply = dblinkComm.doExplicitPrepare();
							
							processingWithRemote = false;
							tbComm.sendReply(reply);
							break;

						case 5:
							TbMsgExecute reqExecute = (TbMsgExecute) request;
							// The cursor is selected from the ppid bytes through byte2int rather
							// than from a cursor id field, as fetch and close do.
							dblinkComm.searchCursor(GWCommon.byte2int(reqExecute.ppid, 0, 8));
							reply = dblinkComm.doExecute(reqExecute);
							
							processingWithRemote = false;
							tbComm.sendReply(reply);
							break;

						case 6:
							dblinkComm.createCursor();
							dblinkComm.openCursor(((TbMsgExecdir) request).sql);
							reply = dblinkComm.doExecuteDirect();
							
							processingWithRemote = false;
							tbComm.sendReply(reply);
							break;

						case 18:
							TbMsgFetch reqFetch = (TbMsgFetch) request;
							dblinkComm.searchCursor(reqFetch.csrid);
							reply = dblinkComm.doFetch(reqFetch);
							
							processingWithRemote = false;
							// Fetch replies go through their own send method and must be
							// TbMsgFetchReply2, otherwise the cast throws ClassCastException.
							tbComm.sendFetchReply((TbMsgFetchReply2)reply);
							break;

						case 7:
							TbMsgPrepareExecute reqPrepareExecute = (TbMsgPrepareExecute) request;
							dblinkComm.createCursor();
							dblinkComm.openCursor(reqPrepareExecute.sql);
							reply = dblinkComm.doPrepareExecute(reqPrepareExecute);
							
							processingWithRemote = false;
							tbComm.sendReply(reply);
							break;

						case 31:
							TbMsgPrepareBatchupdate reqPrepareBatchExecute =
								(TbMsgPrepareBatchupdate) request;
							
							// Consecutive batch messages share one cursor. A null reply means more
							// batch data is expected, so nothing is sent. A non-null reply or an
							// error ends the batch, and the next batch message opens a new cursor.
							if (batchStmtAlreadyPrepared == false)
							{
								dblinkComm.createCursor();
								dblinkComm
									.openCursor(
										reqPrepareBatchExecute.sql);
								batchStmtAlreadyPrepared = true;
							}

							reply =
								dblinkComm.doPrepareBatchUpdate(
									reqPrepareBatchExecute);
							if (reply != null)
							{
								batchStmtAlreadyPrepared = false;
								
								processingWithRemote = false;
								tbComm.sendReply(reply);
							}
							break;

						// Commit and rollback answer with a plain OK reply carrying no data from
						// the remote side.
						case 23:
							dblinkComm.doCommit((TbMsgCommit) request);
							
							processingWithRemote = false;
							tbComm.sendOkReply();
							break;

						case 24:
							dblinkComm.doRollback((TbMsgRollback) request);
							
							processingWithRemote = false;
							tbComm.sendOkReply();
							break;

					// Errors from finding or closing the cursor are only logged; Tibero always
					// receives an OK reply.
					case 22:
						try {
							TbMsgCloseCsr reqCloseCsr = (TbMsgCloseCsr) request;
							dblinkComm.searchCursor(reqCloseCsr.csrid);
							dblinkComm.closeCursor(Cursor.CSR_STATE_MAX);
						} catch (SQLException se) {
							logger.error("SQLException ERROR STACK TRACE:", se);
						} finally {
							processingWithRemote = false;
							tbComm.sendOkReply();
						}
						break;

						case 129:
							// Without a configured validation query a ping is answered at once
							// without touching the remote database.
							if(serverConfig.getValidationQuery() == null) {
								processingWithRemote = false;
								tbComm.sendOkReply();
								break;
							}
							
							try
							{
								logger.info("tbping -> do connection validation");
								dblinkComm.createCursor();
								Cursor csr = dblinkComm.openCursor(serverConfig.getValidationQuery());
								csr.createStatement(dblinkComm.getDBLinkConn(), serverConfig.getTargetDBFetchSize());
								// A failure here skips the OK reply and reaches processException
								// as type 129, which ends the session.
								csr.execute();

								processingWithRemote = false;
								logger.info("connection validation finished successfully");
							}
							finally
							{
								dblinkComm.closeCursor(Cursor.CSR_STATE_MAX);
							}
							tbComm.sendOkReply();
							break;

						case 115:
							dblinkComm.doBeginGlobalTX((TbMsgBeginGtx) request);
							
							processingWithRemote = false;
							tbComm.sendOkReply();
							break;

						case 116:
							reply = dblinkComm.do2PCPrepare((TbMsg2pcPrepare) request);
							
							processingWithRemote = false;
							tbComm.sendReply(reply);
							break;

						case 117:
							dblinkComm.do2PCCommit((TbMsg2pcCommit) request);
							
							processingWithRemote = false;
							tbComm.sendOkReply();
							break;
							
						case 118:
							dblinkComm.do2PCRollback((TbMsg2pcRollback) request);
							
							processingWithRemote = false;
							tbComm.sendOkReply();
							break;
							
						case 137:
							TbMsgAuthReqWithVer reqAuth = (TbMsgAuthReqWithVer) request;
							
							// Any other major version raises -130001, which processException maps
							// to -130005 for type 137 and treats as fatal.
							if (reqAuth.protocolMajor != 2)
							{
								throw new TbSQLException(-130001);
							}
							
							try
							{
								// Exceptions and the two linkage errors are rewrapped as
								// SQLException so they end up in the type 137 error path and close
								// the session with an error reply.
								dblinkComm.doAuthReqWithVer(reqAuth);
							}
							catch(SQLException sqlex)
							{
								throw sqlex;
							} catch(Exception ex) {
								throw new SQLException(ex.getClass().getName() + ": " + ex.getMessage());
							} catch(UnsupportedClassVersionError ex) {
								throw new SQLException(ex.getClass().getName() + ": " + ex.getMessage());
							} catch(NoClassDefFoundError ex) {
								throw new SQLException(ex.getClass().getName() + ": " + ex.getMessage());
							}

							processingWithRemote = false;
							
							// Minor version 1 gets session information; any other minor gets a
							// dblink logon reply with the server id, gateway name, thread id and
							// an empty string.
							if (reqAuth.protocolMinor == 1)
								tbComm.sendSessInfoReply(serverConfig);
							else
								tbComm.sendDblinkLogonReply(this.svrId, serverConfig.getName(), this.thrId,
										new String());
							
							break;
							
						case 282:
							processingWithRemote = false;
							tbComm.sendSesskeyReply(null);
							break;
							
						// An unknown type becomes an SQLException mapped to -130009, which is not
						// fatal, so the loop keeps serving.
						default:
							processingWithRemote = false;
							throw new SQLException("Protocol Type[" + msgType + "] is not supported");
					}
				}
				catch (SQLException ex)
				{
					logger.error("SQLException ERROR STACK TRACE:", ex);
					processingWithRemote = false;
					// Resetting the batch flag makes the next batch message open a new cursor
					// after a failed batch.
					batchStmtAlreadyPrepared = false;
					isFatal = processException(msgType, ex);
				}
				catch (XAException ex)
				{
					logger.error("XAException ERROR STACK TRACE:", ex);
					processingWithRemote = false;
					isFatal = processException(msgType, ex);
				}
			}
		}
		finally
		{
			tbComm.close();
			dblinkComm.close();
		}
	}

	/*
	 * XAException handler
	 */
	private boolean processException (int msgType, XAException ex2)
	{
		TbSQLException tbe2 = null;
		boolean isFatal = false;

		// Each global-transaction type gets its own Tibero error code, and only an error during
		// authentication (137) ends the session.
		switch (msgType)
		{
			case 115:
				tbe2 = new TbSQLException(-130098, ex2.getMessage());
				break;

			case 116:
				tbe2 = new TbSQLException(-130099, ex2.getMessage());
				break;

			case 117:
				tbe2 = new TbSQLException(-130100, ex2.getMessage());
				break;

			case 118:
				tbe2 = new TbSQLException(-130101, ex2.getMessage());
				break;
	
			case 137:
				tbe2 = new TbSQLException(-130005, ex2.getMessage());
				isFatal = true;
				break;
		}

		try
		{
			// If even the error reply cannot be sent, the session is ended.
			tbComm.sendErrorReply(tbe2);
		}
		catch(SQLException e)
		{
			logger.fatal("cannot send error reply: " + e);
			isFatal = true;
		}
		return isFatal;
	}

	/*
	 * SQLException handler
	 *
	 * processException() receives SQLException from the target DBMS.
	 * Then it transforms the Exception into TbSQLException,
	 * and sends ERROR Message to Tibero via TBCOMM.
	 */
	private boolean processException (int msgType, SQLException ex)
	{
		TbSQLException tbex = null;
		boolean isFatal = false;
		// TbSQLException codes between -90410 and -90401 inclusive, such as -90405, end the loop
		// at once; -90400 itself and any plain SQLException go on to the mapping below.
		int errorCode = ex.getErrorCode();

		// errors in this range end the session without an error reply
		if((ex instanceof TbSQLException) && (errorCode < -90400) && (errorCode >= -90410))
		{
			isFatal = true;
			return isFatal;
		}

		// Prepare, execute and fetch failures also close the failed cursor, passing the stage it
		// reached.
		switch (msgType)
		{
			case 3:
				tbex =
					new TbSQLException(
						-130097, ex.getMessage());
				dblinkComm.closeCursor(Cursor.CSR_STATE_PREPARED);
				break;

			case 5:
				tbex =
					new TbSQLException(
						-130102, ex.getMessage());
				dblinkComm.closeCursor(Cursor.CSR_STATE_EXECUTED);
				break;

			case 18:
				tbex =
					new TbSQLException(-130008, ex.getMessage());
				dblinkComm.closeCursor(Cursor.CSR_STATE_FETCHED);
				break;

			case 137:
				tbex =
					new TbSQLException(
						-130005, ex.getMessage());
				isFatal = true;
				break;
				
			// A failed ping falls through to the default code -130009 but, unlike other defaults,
			// ends the session.
			case 129:
				isFatal = true;
			default:
				tbex =
					new TbSQLException(
						-130009, ex.getMessage());
				break;
		}

		try
		{
			tbComm.sendErrorReply(tbex);
		}
		catch(SQLException e)
		{
			logger.fatal("cannot send error reply: " + e);
			isFatal = true;
		}
		return isFatal;
	}

	public boolean processingWithRemote()
	{
		return processingWithRemote;
	}

	/**
	 * Reaches the current cursor's statement through dblinkComm; any exception, including one from
	 * an unset cursor, propagates to the caller.
	 */
	public void doCancel() throws Exception
	{
		dblinkComm.getCursor().getStmt().cancel();
	}
}
