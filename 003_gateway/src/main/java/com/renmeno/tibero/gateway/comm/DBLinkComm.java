/*
 * Runs decoded client requests against a target database over JDBC and turns each result into a
 * reply message. Statements run through one pooled Cursor at a time, picked by createCursor or
 * searchCursor and given its SQL by openCursor, before the prepare, execute, batch or fetch
 * handlers use it. doAuthReqWithVer records the client byte order, transaction mode and character
 * set, which the later fetch, bind and commit handlers read. The commit and rollback handlers work
 * either through XA on xaResource with the current xid (txMode 0) or directly on dblinkConn
 * (txMode 1). Subclasses supply the Xid factory and the result-chunk serializer.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.cursor.Cursor;
import com.renmeno.tibero.gateway.cursor.RSetChunkMgr;
import com.renmeno.tibero.gateway.cursor.ResultSetMgr;
import com.renmeno.tibero.gateway.data.DataType;
import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.data.TbNumber;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.factory.CursorFactory;
import com.renmeno.tibero.gateway.msg.TbAffectedCnt;
import com.renmeno.tibero.gateway.msg.TbBindparam;
import com.renmeno.tibero.gateway.msg.TbColumnDesc;
import com.renmeno.tibero.gateway.msg.TbMsg2pcCommit;
import com.renmeno.tibero.gateway.msg.TbMsg2pcPrepare;
import com.renmeno.tibero.gateway.msg.TbMsg2pcRdonlyReply;
import com.renmeno.tibero.gateway.msg.TbMsg2pcRollback;
import com.renmeno.tibero.gateway.msg.TbMsgAuthReqWithVer;
import com.renmeno.tibero.gateway.msg.TbMsgBatchUpdateReply;
import com.renmeno.tibero.gateway.msg.TbMsgBeginGtx;
import com.renmeno.tibero.gateway.msg.TbMsgCommit;
import com.renmeno.tibero.gateway.msg.TbMsgExecute;
import com.renmeno.tibero.gateway.msg.TbMsgExecuteCallReply;
import com.renmeno.tibero.gateway.msg.TbMsgExecuteCountReply;
import com.renmeno.tibero.gateway.msg.TbMsgExecuteRsetReply;
import com.renmeno.tibero.gateway.msg.TbMsgFetch;
import com.renmeno.tibero.gateway.msg.TbMsgOkReply;
import com.renmeno.tibero.gateway.msg.TbMsgPrepareBatchupdate;
import com.renmeno.tibero.gateway.msg.TbMsgPrepareExecute;
import com.renmeno.tibero.gateway.msg.TbMsgPrepareReply;
import com.renmeno.tibero.gateway.msg.TbMsgRollback;
import com.renmeno.tibero.gateway.msg.TbOutParam;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.msg.rset.TbMsgFetchReply2;
import com.renmeno.tibero.gateway.util.GWCommon;
import com.renmeno.tibero.gateway.util.GWSqlParser;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.GregorianCalendar;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.commons.pool.KeyedObjectPool;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.log4j.Logger;

/**
 * Subclasses implement createXid and createRsetChunkMgr; the constructor already calls
 * createRsetChunkMgr, so that implementation runs before the subclass's own field initializers and
 * constructor body.
 */
public abstract class DBLinkComm {
	private static Logger	logger = Logger.getLogger(DBLinkComm.class);
	/**
	 * Plain JDBC connection that statements are prepared on; doCommit, doRollback and the txMode 1
	 * two-phase handlers commit or roll back on it.
	 */
	private Connection		dblinkConn;
	private XAConnection	xaConn;
	private XAResource 		xaResource;
	/**
	 * Branch id made by createXid in doBeginGlobalTX and reused by the XA end, prepare, commit and
	 * rollback calls that follow.
	 */
	private Xid				xid;
	/**
	 * Keyed by the Integer cursor id, so a cursor returned under its key can be borrowed again by
	 * searchCursor with the same id.
	 */
	private KeyedObjectPool	cursorPool;
	private Cursor			cursor;
	/**
	 * Taken from bit 1 of the auth flag: 0 drives the XA branch calls, 1 makes the two-phase
	 * handlers act on dblinkConn and skip the XA calls.
	 */
	private int				txMode;
	private TbTypeConverter	typeConverter;
	private TargetTypeConverter 	targetTypeConverter;
	/**
	 * Byte order passed to the chunk serializer in doFetch, set from bit 0 of the auth flag.
	 */
	private boolean			cliBigEndian;

	/**
	 * Rows bound so far for the batch being built across doPrepareBatchUpdate calls; reset when a
	 * new cursor is created and when the batch runs.
	 */
	private int				batchCnt = 0;
	/**
	 * Last id handed out; getNewCursorId pre-increments it, so the first cursor gets key 1.
	 */
	private int				cursorId = 0;
	
	private RSetChunkMgr	rsetChunkMgr;
	private GatewayConfig	serverConfig;
	
	protected DBLinkComm(int poolSize, 
			GatewayConfig serverConfig, 
			TbTypeConverter typeConverter, TargetTypeConverter targetTypeConverter) {
		
		this.serverConfig 			= serverConfig;
		this.typeConverter 			= typeConverter;
		this.targetTypeConverter 	= targetTypeConverter;
		cursorPool                  = createCursorPool(poolSize);
		
		rsetChunkMgr                = createRsetChunkMgr(typeConverter);
	}

	/**
	 * Rebuilds the pool and the chunk manager with a new size and converter, keeping serverConfig
	 * and targetTypeConverter as they are.
	 */
	protected void init(int poolSize, TbTypeConverter typeConverter) {
		this.typeConverter 	= typeConverter;
		cursorPool			= createCursorPool(poolSize);
		rsetChunkMgr		= createRsetChunkMgr(typeConverter);
	}
	
	/**
	 * Caps borrowed cursors at poolSize per key and poolSize overall, with borrows failing instead
	 * of waiting once full. With poolSize 10 the eleventh concurrent borrow throws, which
	 * createCursor reports as SQLException with vendor code -130006. At most poolSize-1 idle
	 * objects are kept per key.
	 */
	private KeyedObjectPool createCursorPool(int poolSize) {
		CursorFactory cursorFactory = createCursorFactory();
		GenericKeyedObjectPool.Config bconfig = new GenericKeyedObjectPool.Config();
		bconfig.maxActive = poolSize;
		bconfig.maxIdle   = poolSize-1;
		bconfig.maxTotal  = poolSize;
		bconfig.whenExhaustedAction = GenericKeyedObjectPool.WHEN_EXHAUSTED_FAIL;
		
		return new GenericKeyedObjectPool(cursorFactory, bconfig);
	}
	
	private CursorFactory createCursorFactory() {
		return new CursorFactory();
	}

	/**
	 * Needs a cursor already held through createCursor or searchCursor; it only stores the SQL and
	 * marks the cursor opened, no statement is created yet.
	 */
	protected Cursor openCursor(String sql) throws SQLException {
		logger.trace("DBLinkComm.openCursor() originalSql=" + sql);
				
		cursor.setSql(sql, false);
		cursor.setState(Cursor.CSR_STATE_OPENED);
		return cursor;
	}
	
	protected void createCursor() throws SQLException {
		// Only one cursor is held at a time, so a held one goes back to the pool first, and a
		// batch left unfinished on it is dropped.
		if (getCursor() != null) {
			returnCursor();
		}
		batchCnt = 0;
		try {
			// Each call takes a new id, so the pool has no idle object under the key and builds a
			// fresh cursor through CursorFactory.
			Object key = getNewCursorId();
			Cursor cursor = (Cursor)cursorPool.borrowObject(key);
			cursor.setKey(key);
			cursor.setState(Cursor.CSR_STATE_INIT);
			this.cursor = cursor;
			return;
		} catch (Exception e) {
			logger.fatal("Fail to create cursor :" + e);
			// The message goes out with a null SQLState and the fixed vendor code -130006.
			throw new SQLException("Fail to create cursor :" + e, null, -130006);
		}
	}
	
	/**
	 * Keeps the held cursor when its key equals the id; Integer equality is by value, so id 5
	 * matches a cursor created under key 5. Otherwise the held cursor goes back to the pool and
	 * one is borrowed under the id; if none is idle there, the pool builds a new one through the
	 * factory, still marked searched.
	 */
	protected void searchCursor(int cursorId) throws SQLException {
		Object key = new Integer(cursorId);
		try {
			if (this.cursor != null) {
				if (this.cursor.getKey().equals(key)) {
					return;
				}
				returnCursor();
			}
			this.cursor = (Cursor)cursorPool.borrowObject(key);
			this.cursor.setState(Cursor.CSR_STATE_SEARCHED);
			return;
		} catch (Exception e) {
			logger.fatal("Fail to search Cursor with key[" + key + "] :" + e);
			throw new SQLException("Fail to search Cursor with key[" + key + "] :" + e);
		}
	}

	/**
	 * Does nothing when no cursor is held or its state value is already at or above the given one.
	 * Otherwise it closes the cursor and drops it from the pool; the field is cleared even when
	 * that fails, so the cursor is never returned twice.
	 */
	protected void closeCursor(int state) {
		logger.trace("DBLinkComm.closeCursor() state=" + state);
        if (cursor == null || cursor.getState() >= state) {
			return;
        }
		try {
			Object key = cursor.getKey(); 
			cursor.close();
			// The key is read before close, which clears it, and the cursor goes back under it.
			// Clearing the pool's idle objects for the key afterwards keeps searchCursor from
			// handing the closed cursor out again.
			cursorPool.returnObject(key, cursor);
			cursorPool.clear(key);
		} catch (UnsupportedOperationException ex) {
			logger.error("Fail to remove cursor [" + cursor.getKey() + "] :", ex);
		} catch (Exception ex) {
			logger.error("Fail to remove cursor [" + cursor.getKey() + "] :", ex);
		}
		cursor = null;
	}
	
	/**
	 * Flag bits decide later behaviour: gwFlag 3 gives big-endian and txMode 1, gwFlag 0 gives
	 * little-endian and txMode 0. Client info entry 6, when present, is parsed as a charset id and
	 * applied only below 30; a non-numeric value throws NumberFormatException from here, while a
	 * converter failure is only logged.
	 */
	protected void doAuthReqWithVer(TbMsgAuthReqWithVer request) throws SQLException, XAException {
		logger.debug("Auth reqeust=[" + request + "]");
		
		if ((request.gwFlag & 0x0001) == 1) {
			cliBigEndian = true;
		} else {
			cliBigEndian = false;	
		}

		txMode  = (request.gwFlag & 0x0002) >> 1;
		
		if (request.clntInfoData.length > 6 && request.clntInfoData[6] != null 
			&& request.clntInfoData[6].clntParamVal != null) {
			int charsetId = Integer.parseInt(request.clntInfoData[6].clntParamVal);
			if (charsetId < 30) {
				try {
					typeConverter.setCharset(charsetId);
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}
	}
	
	protected TbMsg doExplicitPrepare() throws SQLException {
		logger.info("do Explicit prepare");
		// Stays null for statement types other than SELECT, so the reply then reports zero
		// columns.
		TbColumnDesc[] tbColumnDesc = null;
		int sqlType = cursor.getSqlType();
		
		// select statement: execute with null parameters to obtain the column descriptions
		if (sqlType == Cursor.CSR_STYPE_SELECT_DML) {
			// Every placeholder counted in the SQL text is bound as a VARCHAR null, so the query
			// can run without real values just to expose its column metadata.
			PreparedStatement pstmt = cursor.prepareStatement(dblinkConn, serverConfig.getTargetDBFetchSize());
			int paramCount = GWSqlParser.getParamCount(cursor.getSql());
			for (int i=1; i<=paramCount; i++) {
				pstmt.setNull(i, java.sql.Types.VARCHAR);
			}
			
			pstmt.executeQuery();
			ResultSetMgr rsetMgr = cursor.createResultSetMgr(targetTypeConverter, serverConfig.getMaxLongVarchar(), serverConfig.getMaxLongRaw());
			tbColumnDesc = rsetMgr.getTbColumnDesc();
		}
		
		TbMsgPrepareReply reply = new TbMsgPrepareReply();
		// The cursor key goes back as a string so the client can refer to this cursor later, which
		// searchCursor looks up by integer id.
		reply.set(cursor.getPPId(), 0, 0, 0, 0, cursor.getKey().toString(), tbColumnDesc==null ? 0 : tbColumnDesc.length, tbColumnDesc, 0, null);
		if(logger.isTraceEnabled())
			logger.trace(reply.toString());
		cursor.setState(Cursor.CSR_STATE_PREPARED);
		
		return reply;
	}
	
	/**
	 * Calls and anonymous blocks go through prepareStatement, because the no-result path of
	 * doExecuteCallStmt casts the statement to CallableStatement; the empty parameter array means
	 * no OUT values are read back.
	 */
	protected TbMsg doExecuteDirect() throws SQLException {
		logger.info("do Execute Direct");
		int sqlType = cursor.getSqlType();
		// procedure block or procedure call
		if (sqlType == Cursor.CSR_STYPE_PSM_CALL 
				|| sqlType == Cursor.CSR_STYPE_PSM_ANONYMOUS_BLOCK ) {		
			cursor.prepareStatement(dblinkConn, serverConfig.getTargetDBFetchSize());
			return doExecuteCallStmt(new TbBindparam[0]);
		} else {
			cursor.createStatement(dblinkConn, serverConfig.getTargetDBFetchSize());
			return doExecuteStmt();
		}
	}
	
	/**
	 * Chooses one result from a statement that may return several, by the configured index or the
	 * last one. With index 2, execute gives result 0 and getMoreResults is called twice to reach
	 * result 2, stopping early when there is neither a result set nor an update count. Without a
	 * result set the OUT parameters are read into an execute-call reply instead.
	 */
	protected TbMsg doExecuteCallStmt(TbBindparam[] paramInfo) throws SQLException {
		logger.info("do Execute Callable Statement");

		int multiCursorIdx = serverConfig.getProcedureMultiCsrIdx();				
		boolean hasResult = cursor.execute();
		Statement stmt = cursor.getStmt();
		ResultSet resultSet = null;
		
		if (multiCursorIdx != GatewayConfig.LAST_PROCEDURE_MULTI_CSR_IDX) {
			// find multi cursor
			logger.info("Get the " + (multiCursorIdx + 1) + "th statement result set.");
			for (int i = 1; i <= multiCursorIdx; i++) {
				hasResult = stmt.getMoreResults();
				if (!hasResult && stmt.getUpdateCount() == -1) {
					logger.info("Statement has no ResultSet.");
					break;
				}
			}
			
			if (hasResult) {
				resultSet = stmt.getResultSet();
			} else {
				logger.warn( (multiCursorIdx + 1) + "th cursor has no result.");
			}
		} else {
			// find last cursor
			logger.info("Get the last statement result set.");
			// From here multiCursorIdx counts the results walked instead of holding a configured
			// index.
			multiCursorIdx = 0;
			do {
				if (hasResult) {
					resultSet = stmt.getResultSet();
				}
				multiCursorIdx++;
			}while( (hasResult = stmt.getMoreResults(java.sql.Statement.KEEP_CURRENT_RESULT)) || stmt.getUpdateCount() != -1);
			
			if (null == resultSet) {
				logger.info("Statement has no ResultSet.");
			} else {
				hasResult = true;
			}
		}
		
		// In last-result mode hasResult is forced true whenever any result set was seen, even if
		// the final result was an update count.
		if (hasResult) {
			logger.info("ResultSets of " + (multiCursorIdx + 1) + "th cursor.");
			ResultSetMgr rsetMgr = cursor.createResultSetMgr(resultSet,
					targetTypeConverter, serverConfig.getMaxLongVarchar(), serverConfig.getMaxLongRaw());
			TbColumnDesc[] tbColumnDesc = rsetMgr.getTbColumnDesc();
			logger.debug("ResultSet column count = " + rsetMgr.getResultSet().getMetaData().getColumnCount());
			TbMsgExecuteRsetReply execRsetReply = new TbMsgExecuteRsetReply(); 
			execRsetReply.set(cursor.getPPId(), 0, cursor.getCursorId(), tbColumnDesc.length, 0, tbColumnDesc.length, tbColumnDesc);
			if(logger.isTraceEnabled())
				logger.trace(execRsetReply.toString());
			cursor.setState(Cursor.CSR_STATE_EXECUTED);
			return execRsetReply;
		} else {
			CallableStatement cstmt = (CallableStatement)cursor.getStmt();
			TbOutParam[] tbOutParam = doCreateOutParam(cstmt, paramInfo);
			if (null == tbOutParam) {
				logger.info("No OUTPUT parameter.");
				tbOutParam = new TbOutParam[0];
			}
			TbMsgExecuteCallReply execCallReply = new TbMsgExecuteCallReply();
			execCallReply.set(cursor.getPPId(), tbOutParam.length, tbOutParam);
			if(logger.isTraceEnabled())
				logger.trace(execCallReply.toString());
			return execCallReply;
		}
	}
	
	/**
	 * A result set gives a column-description reply; otherwise an UPDATE-type statement answers
	 * with its update count and DDL or anything else with a plain OK. The cursor is marked
	 * executed on both paths before the reply is built.
	 */
	protected TbMsg doExecuteStmt() throws SQLException {
		logger.info("do Execute Statement");

		boolean hasResult = cursor.execute();
		if (hasResult) {
			ResultSetMgr rsetMgr = cursor.createResultSetMgr(targetTypeConverter, serverConfig.getMaxLongVarchar(), serverConfig.getMaxLongRaw());
			TbColumnDesc[] tbColumnDesc = rsetMgr.getTbColumnDesc();
			TbMsgExecuteRsetReply execRsetReply = new TbMsgExecuteRsetReply(); 
			execRsetReply.set(cursor.getPPId(), 0, cursor.getCursorId(), tbColumnDesc.length, 0, tbColumnDesc.length, tbColumnDesc);
			if(logger.isTraceEnabled())
				logger.trace(execRsetReply.toString());
			cursor.setState(Cursor.CSR_STATE_EXECUTED);
			return execRsetReply;
		} else {
			int updateCnt = cursor.getStmt().getUpdateCount();
			int sqlType   = cursor.getSqlType();
			cursor.setState(Cursor.CSR_STATE_EXECUTED);

			switch(sqlType) {
				// SQL_STMT_UPDATE
				case Cursor.CSR_STYPE_UPDATE_DML:
					TbMsgExecuteCountReply execCntReply = new TbMsgExecuteCountReply();
					execCntReply.set(cursor.getPPId(), 0, updateCnt);
					return execCntReply;
					
				// SQL_STMT_DDL	
				case Cursor.CSR_STYPE_DDL:
					return new TbMsgOkReply();

				default: 
					return new TbMsgOkReply();
			}
		}
	}
	
	/**
	 * paramInfo is read row by row: with bindParamCnt 3 and arrayBindCnt 2, entries 0 to 2 form
	 * the first row and 3 to 5 the second, each bound to parameters 1 to 3 and then added to the
	 * batch.
	 */
	protected void doBindBatchParam(PreparedStatement pstmt, TbBindparam[] paramInfo, int bindParamCnt, int arrayBindCnt) throws SQLException {
		int k = 0;
		for(int i=0; i<arrayBindCnt; i++) {
			for(int j=0; j<bindParamCnt; j++) {
				TbBindparam bindParam = paramInfo[k++];
				
				// Do not bind OUT Parameter
				int tbKind = bindParam.flag & 0x000000ff;
				if (tbKind != 1
					&& tbKind != 4) {
					continue;
				}
							
				byte[] tbData = bindParam.dataValue;
				
				// null case
				if (tbData[0] == 0) {
					pstmt.setNull(j+1, java.sql.Types.VARCHAR);
					continue;
				}
				// Upper bits of the flag hold the type: flag 0x0201 gives kind 1 and type 2,
				// character data.
				int tbType = (bindParam.flag & 0xffffff00) >> 8;
				switch (tbType) {
				
					// character data
					case 2:
					case 3:
					{
						String strData;
						// Lengths up to 250 have their data start at offset 1, longer ones at
						// offset 3; a 300-byte string is read from tbData[3].
						int len = GWCommon.getRpLen(tbData);
						if (len <= 250) {
							strData = typeConverter.getDBDecodedString(tbData, 1, len);
						} else {
							strData = typeConverter.getDBDecodedString(tbData, 3, len);
						}
						pstmt.setString(j+1, strData);
						break;
					} 

					// raw data
					case 4:
					{
						byte[] rawData;
						int len = GWCommon.getRpLen(tbData);
						rawData = new byte[len];
						if (len <= 250) {
							System.arraycopy(tbData, 1, rawData, 0, len);
						} else {
							System.arraycopy(tbData, 3, rawData, 0, len);
						}
						pstmt.setBytes(j+1, rawData);
						break;
					}

					// number
					case 1:{
						// Number bytes are everything after the first byte, whose value is not
						// read here.
						BigDecimal bd = TbNumber.getBigDecimalFromRawBytes(tbData, 1, tbData.length-1);
						pstmt.setBigDecimal(j+1, bd);
						break;
					}
					// time
					case 6:{
						Time timeData = typeConverter.timeFromBytes(tbData, 1);
						pstmt.setTime(j+1, timeData);
						break;
					}
					// date
					case 5:{
						Timestamp dateData = typeConverter.timestampFromDateBytes(tbData, 1, tbData[0]);
						pstmt.setTimestamp(j+1, dateData);
						break;
					}
					// timestamp
					case 7:{
						Timestamp tsData = typeConverter.timestampFromBytes(tbData, 1);
						pstmt.setTimestamp(j+1, tsData);
						break;
					}
					// Type values not named in the switch, such as 14, pass through without any
					// bind call.
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
						throw new SQLException("Not supported Tibero DataType ["+tbType+"]");
				}
			}
			pstmt.addBatch();
		}
	}
	
	/**
	 * Same decoding as doBindBatchParam for a single row, with entry i bound to parameter i+1, so
	 * paramInfo must follow the placeholder order and include OUT entries, which are skipped but
	 * still take a position.
	 */
	protected void doBindInParam(PreparedStatement pstmt, TbBindparam[] paramInfo) throws SQLException {
		for(int i=0; i<paramInfo.length; i++) {
			// Do not bind OUT Parameter
			int tbKind = paramInfo[i].flag & 0x000000ff;
			if (tbKind != 1
				&& tbKind != 4) {
				continue;
			}
						
			byte[] tbData = paramInfo[i].dataValue;
			
			// null case
			if (tbData[0] == 0) { 
				pstmt.setNull(i+1, java.sql.Types.VARCHAR);
				continue;
			}
			
			int tbType = (paramInfo[i].flag & 0xffffff00) >> 8;
			switch (tbType) {
				// character data
				case 2:
				case 3:
				{
					String strData;
					int len = GWCommon.getRpLen(tbData);
					if (len <= 250) {
						strData = typeConverter.getDBDecodedString(tbData, 1, len);
					} else {
						strData = typeConverter.getDBDecodedString(tbData, 3, len);
					}
					pstmt.setString(i+1, strData);
					break;
				}
				// raw data
				case 4:
				{
					byte[] rawData;
					int len = GWCommon.getRpLen(tbData);
					rawData = new byte[len];
					if (len <= 250) {
						System.arraycopy(tbData, 1, rawData, 0, len);
					} else {
						System.arraycopy(tbData, 3, rawData, 0, len);
					}
					pstmt.setBytes(i+1, rawData);
					break;
				}
				// number
				case 1:
				{
					BigDecimal bd = TbNumber.getBigDecimalFromRawBytes(tbData, 1, tbData.length-1);
					
					// fall back to a string when the driver rejects setBigDecimal
					try { 
						pstmt.setBigDecimal(i+1, bd); 
					} catch (Exception ex) {
						ex.printStackTrace();
						logger.debug("Cannot use setBigDecimal(...) :", ex);
						pstmt.setString(i+1, bd.toString());
					}
					break;
				}
				// time
				case 6:
				{
					Time timeData;
					timeData = typeConverter.timeFromBytes(tbData, 1);
					pstmt.setTime(i+1, timeData);
					break;
				}
				// date
				case 5:
				{
					Timestamp dateData = typeConverter.timestampFromDateBytes(tbData, 1, tbData[0]);
					pstmt.setTimestamp(i+1, dateData);
					break;
				}
				// timestamp
				case 7:
				{
					Timestamp tsData = typeConverter.timestampFromBytes(tbData, 1);
					pstmt.setTimestamp(i+1, tsData);
					break;
				}
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
					throw new SQLException("Not supported Tibero DataType ["+tbType+"]");
			}
		} 
	}
	
	/**
	 * Kind 4 entries were already bound as input by doBindInParam and are registered here as well,
	 * so one position serves as IN OUT; the SQL type comes from DataType.getSqlType for the type
	 * bits.
	 */
	protected void doBindOutParam(CallableStatement cstmt, TbBindparam[] paramInfo) throws SQLException {		
		for(int i=0; i<paramInfo.length; i++) {
			int tbKind = paramInfo[i].flag & 0x000000ff;
			if (tbKind != 2
				&& tbKind != 4) {
				continue;
			}
			
			int tbType = (paramInfo[i].flag & 0xffffff00) >> 8;
			cstmt.registerOutParameter(i+1, DataType.getSqlType(tbType));
		}
	}
	
	/**
	 * Two passes: the first counts kind 2 and 4 entries to size the array, the second fills it in
	 * parameter order, so output entry j matches the j-th OUT or IN OUT position.
	 */
	protected TbOutParam[] doCreateOutParam(CallableStatement cstmt, TbBindparam[] paramInfo) throws SQLException {
		int outParamCnt = 0;

		for(int i=0; i<paramInfo.length; i++) {
			int tbKind = paramInfo[i].flag & 0x000000ff;
			if (tbKind == 2
				|| tbKind == 4) {
				outParamCnt++;
			}
		}

		// With no OUT or IN OUT parameter this returns null, which doExecuteCallStmt answers with
		// an execute-call reply holding no values.
		if (0 == outParamCnt) {
			return null;
		}

		TbOutParam[] tbOutParam = new TbOutParam[outParamCnt];

		GregorianCalendar cal = new GregorianCalendar();
		int j = 0;
		for(int i=0; i<paramInfo.length; i++) {
			int tbKind = paramInfo[i].flag & 0x000000ff;
			if (tbKind != 2
				&& tbKind != 4) {
				continue;
			}
			tbOutParam[j] = new TbOutParam();
			int tbType = (paramInfo[i].flag & 0xffffff00) >> 8;
			// A null value from the driver leaves this empty array, sent with length 0.
			byte[] value = new byte[0];

			// tibero type -> JDBC type -> tibero raw data type
			switch(tbType) {
				case 2:
				case 3:
				{
					String strData = cstmt.getString(i+1);
					if(strData != null)
						value = typeConverter.getDBEncodedBytes(strData);
					break;
				}
				case 1:
				{
					BigDecimal bd = cstmt.getBigDecimal(i+1);
					if(bd != null) {
						value = typeConverter.fromBigDecimal(bd);
					}
					break;
				}
				case 4:
				{
					byte[] rawData = cstmt.getBytes(i+1);
					if(rawData != null)
						value = rawData;
					break;
				}
				case 5:
				{
					Timestamp date = cstmt.getTimestamp(i+1);
					if(date != null) {
						// Date and timestamp values go through one shared calendar; the timestamp
						// path sets milliseconds and passes the nanoseconds separately so
						// sub-millisecond precision is kept.
						cal.setTime(date);
						value = typeConverter.fromDate(cal);
					} 
					break;
				}
				case 7:
				{
					Timestamp timestamp = cstmt.getTimestamp(i+1);
					if(timestamp != null) {
						cal.setTimeInMillis(timestamp.getTime());
						value = typeConverter.fromTimestamp(cal, timestamp.getNanos());
					} 
					break;
				}
				// Type 6, time, is accepted for binding input but rejected here as an output type,
				// like every type not listed.
				default:
					throw new SQLException("Not supported Tibero Data Type ["+tbType+"]");
			}
			tbOutParam[j++].set(tbType, value, value.length, 0, null);
		}

		return tbOutParam;
	}

	/**
	 * Reuses the statement left by an earlier prepare when it is already a PreparedStatement,
	 * otherwise prepares one. Input values are bound first, then for calls the OUT positions are
	 * registered before execution.
	 */
	protected TbMsg doExecute(TbMsgExecute request) throws SQLException {
		logger.info("do Execute");
		Statement stmt = cursor.getStmt();
		PreparedStatement pstmt;
		
		if (stmt instanceof PreparedStatement){
			pstmt = (PreparedStatement) stmt;
		}else{
			pstmt = cursor.prepareStatement(dblinkConn, serverConfig.getTargetDBFetchSize());
		}
		
		int sqlType = cursor.getSqlType();
		doBindInParam(pstmt, request.paramInfo);
		if (sqlType == Cursor.CSR_STYPE_PSM_CALL || sqlType == Cursor.CSR_STYPE_PSM_ANONYMOUS_BLOCK ) {
			doBindOutParam((CallableStatement)pstmt, request.paramInfo);
			return doExecuteCallStmt(request.paramInfo);
		} else {
			return doExecuteStmt();
		}
	}
	
	/**
	 * Always prepares a new statement on dblinkConn, unlike doExecute, and then binds and runs it
	 * the same way.
	 */
	protected TbMsg doPrepareExecute(TbMsgPrepareExecute request) throws SQLException {
		logger.info("do Execute");
		PreparedStatement pstmt = cursor.prepareStatement(dblinkConn, serverConfig.getTargetDBFetchSize());
		
		int sqlType = cursor.getSqlType();
		doBindInParam(pstmt, request.paramInfo);
		if (sqlType == Cursor.CSR_STYPE_PSM_CALL 
			|| sqlType == Cursor.CSR_STYPE_PSM_ANONYMOUS_BLOCK ) {
			doBindOutParam((CallableStatement)pstmt, request.paramInfo);
			return doExecuteCallStmt(request.paramInfo);
		} else {
			return doExecuteStmt();
		}
	}
	
	/**
	 * Rows may arrive over several requests: with totalArrayCnt 100 sent as 60 then 40, the first
	 * call prepares and returns null, the second reuses the statement, reaches 100 and runs the
	 * batch. The reply holds one affected count per batched row as the driver reports it.
	 */
	protected TbMsg doPrepareBatchUpdate(TbMsgPrepareBatchupdate request) throws SQLException {
		logger.info("do Execute");
		PreparedStatement pstmt;
		
		if (batchCnt == 0) {	
			pstmt = cursor.prepareStatement(dblinkConn, serverConfig.getTargetDBFetchSize());
		} else {
			pstmt = (PreparedStatement) cursor.getStmt();
		}
		
		doBindBatchParam(pstmt, request.paramInfo, request.bindParamCnt, request.arrayBindingCnt);
		batchCnt += request.arrayBindingCnt;
		
		if (batchCnt == request.totalArrayCnt) {
			batchCnt = 0;
			
			int[] counts = pstmt.executeBatch();
			TbAffectedCnt[] affectedCnt = new TbAffectedCnt[counts.length];
			for (int i = 0; i < counts.length; i++) {
				affectedCnt[i] = new TbAffectedCnt();
				affectedCnt[i].set(counts[i]);
			}
			TbMsgBatchUpdateReply batchUpdateReply = new TbMsgBatchUpdateReply();
			batchUpdateReply.set(0, counts.length, affectedCnt, new byte[0], 0);
			return batchUpdateReply;
		}
		
		return null;
	}
	
	/**
	 * The chunk manager is reset on every call and serializes the next rows from the result set
	 * manager made by the last execute, in the client byte order; the reply carries the row count,
	 * completion flag and the serialized chunk.
	 */
	protected TbMsg doFetch(TbMsgFetch request) throws SQLException {
		logger.info("do Fetch result");

		rsetChunkMgr.initialize();
		rsetChunkMgr.serialize(cursor.getResultSetMgr(), cliBigEndian);
		
		TbMsgFetchReply2 fetchReply = new TbMsgFetchReply2();
		fetchReply.set(rsetChunkMgr.getRowCount(), rsetChunkMgr.getIsFetchCompleted(), rsetChunkMgr.getRowChunkSize(), rsetChunkMgr.getRowChunk());
		
		cursor.setState(Cursor.CSR_STATE_FETCHED);
		return fetchReply;
	}

	protected void doBeginGlobalTX(TbMsgBeginGtx request) throws SQLException, XAException {
		logger.info("do Begin Global Transaction");
		// In txMode 1 no XA branch is started, so work runs in the plain connection's local
		// transaction.
		if (txMode == 0) {
			xid = createXid(request.gxid);
			xaResource.start(xid, XAResource.TMNOFLAGS);
		}
	}

	protected TbMsg do2PCPrepare (TbMsg2pcPrepare request) throws SQLException, XAException {
		logger.info("do 2PC Prepare");
		if (txMode == 0) {
			// The branch is ended as successful before prepare, as XA requires; a read-only vote
			// gets its own reply, and any other code apart from XA_OK becomes an XAException.
			xaResource.end(xid, XAResource.TMSUCCESS);
			int rc = xaResource.prepare( xid );
			if (rc == XAResource.XA_RDONLY) {
				return (new TbMsg2pcRdonlyReply());
			} else if (rc == XAResource.XA_OK) {
				return (new TbMsgOkReply());
			} else {
				throw new XAException("Fail to Prepare using 2 phase mode");
			}					
		} else {
			// single phase commit
			return (new TbMsgOkReply());
		}
	}
	
	protected void do2PCCommit(TbMsg2pcCommit request) throws SQLException, XAException {
		logger.info("do 2PC Commit");
		if(txMode == 1) {
			dblinkConn.commit();
		} else {
			// false selects the two-phase form of commit, matching the prepare done in
			// do2PCPrepare.
			xaResource.commit(xid, false);
		}
	}
	
	protected void do2PCRollback(TbMsg2pcRollback request) throws SQLException, XAException {
		logger.info("do 2PC Rollback");
		if(txMode == 1) {
			dblinkConn.rollback();
		} else {
			xaResource.rollback(xid);
		} 
	}
	
	/**
	 * Commits on dblinkConn whatever txMode is, unlike do2PCCommit.
	 */
	protected void doCommit(TbMsgCommit request) throws SQLException, XAException {
		logger.info("do Commit");
		dblinkConn.commit();
	}
	
	protected void doRollback(TbMsgRollback request) throws SQLException, XAException {
		logger.info("do Commit");
		dblinkConn.rollback();
	}

	/**
	 * On failure the cursor stays held and not marked returned, and the error is only logged.
	 */
	protected void returnCursor() {
		// return the cursor to the cursor pool
		try {
			cursorPool.returnObject(cursor.getKey(), cursor);
			cursor.setState(Cursor.CSR_STATE_RETURNED);
			cursor = null;
		} catch (Exception e) {
			logger.fatal("Fail to return cursor to cursor-pool :" + e);
		}
	}
	
	/**
	 * Releases resources in order: chunk manager, held cursor, pool, XA connection, then plain
	 * connection. Errors from most steps are logged so the later ones still run, and each field is
	 * nulled so a second call skips what is already gone.
	 */
	protected void close() {
		logger.trace("DBLinkComm.close()");
		
		if (rsetChunkMgr != null) {
			try {
				rsetChunkMgr.close();
				
			} catch (Exception ex) {
				logger.error("DBLinkComm Object failed to close rsetChunkMgr:", ex);
			}
			rsetChunkMgr = null;
		}

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		
		if (cursorPool != null) {
			try {
				cursorPool.close();
			} catch (Exception ex) {
				logger.error("DBLinkComm Object failed to close cursorPool:", ex);
			}
			cursorPool = null;
		}
		
		if (xaConn != null) {
			try {
				xaConn.close();
			} catch (Exception ex) {
				logger.error("DBLinkComm Object failed to close xaConn:", ex);
			}
			xaConn = null;
		}

		if (dblinkConn != null) {
			try {
				dblinkConn.close();
			} catch (Exception ex) {
				logger.error("DBLinkComm Object failed to close dblinkConn:", ex);
			}
			dblinkConn = null;
		}
		
		typeConverter      = null;
	}
	
	
	protected Cursor getCursor() {
		return cursor;
	}

	protected boolean isCliBigEndian() {
		return cliBigEndian;
	}

	protected void setCliBigEndian(boolean cliBigEndian) {
		this.cliBigEndian = cliBigEndian;
	}
	
	protected Connection getDBLinkConn() {
		return dblinkConn;
	}

	protected void setDBLinkConn(Connection dblinkConn) {
		this.dblinkConn = dblinkConn;
	}

	protected int getTXMode() {
		return txMode;
	}

	protected XAConnection getXAConnection() {
		return xaConn;
	}

	protected void setXAConnection(XAConnection xaConn) {
		this.xaConn = xaConn;
	}

	protected XAResource getXAResource() {
		return xaResource;
	}

	protected void setXAResource(XAResource xaResource) {
		this.xaResource = xaResource;
	}
	
	protected GatewayConfig getServerConfig() {
		return serverConfig;
	}

	protected TargetTypeConverter getTargetTypeConverter() {
		return targetTypeConverter;
	}

	protected TbTypeConverter getTbTypeConverter() {
		return typeConverter;
	}
	
	/**
	 * Pre-increment makes ids start at 1; past Integer.MAX_VALUE the counter wraps to negative
	 * values.
	 */
	private Integer getNewCursorId() {
		return new Integer(++cursorId);
	}
	
	protected abstract int	getDatabase();
	
	/**
	 * The returned Xid is kept in xid and used by all later XA calls of the branch.
	 */
	protected abstract Xid createXid(String gxid);
	
	/**
	 * Called from the constructor and from init with the current type converter.
	 */
	protected abstract RSetChunkMgr createRsetChunkMgr(TbTypeConverter typeConverter);
}
