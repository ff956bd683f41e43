package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.cursor.Cursor;
import com.renmeno.tibero.gateway.cursor.PostgreSQLRsetChunkMgr;
import com.renmeno.tibero.gateway.cursor.RSetChunkMgr;
import com.renmeno.tibero.gateway.cursor.ResultSetMgr;
import com.renmeno.tibero.gateway.data.DataType;
import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.data.TbNumber;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbBindparam;
import com.renmeno.tibero.gateway.msg.TbColumnDesc;
import com.renmeno.tibero.gateway.msg.TbMsgAuthReqWithVer;
import com.renmeno.tibero.gateway.msg.TbMsgExecute;
import com.renmeno.tibero.gateway.msg.TbMsgExecuteCallReply;
import com.renmeno.tibero.gateway.msg.TbMsgExecuteRsetReply;
import com.renmeno.tibero.gateway.msg.TbMsgPrepareExecute;
import com.renmeno.tibero.gateway.msg.TbMsgPrepareReply;
import com.renmeno.tibero.gateway.msg.TbOutParam;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.log4j.Logger;

/**
 * PostgreSQL과 통신하고, PostgreSQL 동작을 대신하는 클래스
 *
 */
public class PostgreSQLComm extends DBLinkComm {
	private static Logger logger = Logger.getLogger(PostgreSQLComm.class);

	/**
	 * PostgreSQLComm 객체 생성자.
	 *
	 * @param serverConfig Gateway 설정 정보
	 * @param typeConverter Tibero 타입 변환을 위한 객체
	 * @param targetTypeConverter 대상 DB 타입 변환을 위한 객체
	 */
	protected PostgreSQLComm(GatewayConfig serverConfig, TbTypeConverter typeConverter,
			TargetTypeConverter targetTypeConverter) {
		super(serverConfig.getMaxCursorCacheSize(), serverConfig, typeConverter, targetTypeConverter);
	}
	
	/**
	 * 이 클래스가 동작하는 Database 종류를 얻는다. 
	 * 
	 * @return PostgreSQL을 나타내는 값
	 */
	@Override
	protected int getDatabase() {
		return GatewayConstants.POSTGRESQL;
	}
	
	/**
	 * 해당 DB와의 연결에서 필요한 Xid를 현재 스레드의 해시코드로 만들어 낸다.
	 * 
	 * @param gXid Global Transaction ID
	 * @return 생성된 Xid
	 */
	@Override
	protected Xid createXid(String gXid) {
		// The same thread always maps to the same hash, so repeated calls on one thread pass the
		// same value. The gXid argument is not used.
		long hashId = Thread.currentThread().hashCode();
		return XidImpl.getUniqueXid((int)hashId);
	}
	
	/**
	 * Result Set Chunk를 관리하고 Result Set을 저장해 두었다가 FETCH 요청이 오면
	 * 전송하기 위한 전송 단위를 만들어 내는 클래스를 생성, 반환한다.
	 * 
	 * @param typeConverter 다양한 타입 변환을 위한 객체
	 * @return RsetChunkMgr
	 */
	@Override
	protected RSetChunkMgr createRsetChunkMgr(TbTypeConverter typeConverter) {
		return new PostgreSQLRsetChunkMgr(typeConverter, getServerConfig().getMaxLongVarchar());
	}
	
	/**
	 * Tibero 측에서 보내준 UserID, Password와 dbname(SERVER_IP:SERVER_PORT:DATABASENAME)을
	 * 사용하여 PostgreSQL에 접속한다.
	 * LOCAL 트랜잭션 모드이면 JDBC Driver를 로딩하고 DriverManager로 Connection 객체를 생성하고,
	 * 그 외에는 PGXADataSource의 setXXX() 메서드로 접속 정보를 전달하여 XA Connection을 생성한다.
	 * 
	 * @param request authreq 메시지
	 * @exception XAException XA 함수 호출 시 문제가 있을 때
	 * @exception SQLException DB와 연결, 접속 중 문제가 있을 때. 이 예외가 발생하면
	 *                         Tibero 쪽으로 에러 정보를 전송한다.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void doAuthReqWithVer(TbMsgAuthReqWithVer request)
	throws SQLException, XAException {
		logger.info("doAuthReqWithVer called");
		super.doAuthReqWithVer(request);
		
		// StringTokenizer skips empty tokens, so "host::db" takes "db" as the port. The database
		// name is optional.
		StringTokenizer tokenizer = new StringTokenizer(request.dbname, ":");
		
		if(!tokenizer.hasMoreTokens()) {
			throw new SQLException("Valid Format is \"DB_NAME=SERVER_IP:SERVER_PORT:DATABASENAME\"");
		}
		String hostname = tokenizer.nextToken();
		
		String port;
		if(tokenizer.hasMoreTokens()) port = tokenizer.nextToken();
		else throw new SQLException("Valid Format is \"DB_NAME=SERVER_IP:SERVER_PORT:DATABASENAME\"");
		
		String dbname;
		if(tokenizer.hasMoreTokens()) dbname = tokenizer.nextToken();
		else dbname = null;
		
		Class dataSourceClass = null;
		try{
			if (1 == getTXMode()) {
				logger.debug("TX MODE : LOCAL");
				// In LOCAL mode the driver is loaded by name and the connection comes from
				// DriverManager.
				Class.forName("org.postgresql.Driver");
				StringBuffer connStr = new StringBuffer("jdbc:postgresql://");
				// With no database name the driver takes its default, as the XA branch below does.
				connStr.append(hostname).append(":").append(port).append("/").append(dbname == null ? "" : dbname);
				connStr.append("?unknownLength=4000");
				
				Connection dblinkConn = DriverManager.getConnection(connStr.toString(), request.username, request.passwd);
				dblinkConn.setAutoCommit(false);
				setDBLinkConn(dblinkConn);
			}
			else {
				logger.debug("TX MODE : GLOBAL");
				// PGXADataSource is reached only through reflection, so the class must be on the
				// runtime classpath. If it is missing, the ClassNotFoundException is turned into
				// the SQLException below.
				dataSourceClass = Class.forName("org.postgresql.xa.PGXADataSource");
				Method funcSetUsr = dataSourceClass.getMethod("setUser",
						new Class[]{String.class});
				Method funcSetPassword = dataSourceClass.getMethod("setPassword",
						new Class[]{String.class});
				Method funcSetServerName = dataSourceClass.getMethod("setServerName",
						new Class[]{String.class});
				Method funcSetPortNumber = dataSourceClass.getMethod("setPortNumber",
							new Class[]{int.class});
				Method funcSetDatabaseName = dataSourceClass.getMethod("setDatabaseName",
						new Class[]{String.class});
				Method funcSetUnknownLength = dataSourceClass.getMethod("setUnknownLength",
						new Class[]{int.class});
				
				Object instance = dataSourceClass.newInstance();
				
				funcSetUsr.invoke(instance,
						new Object[]{request.username});
				funcSetPassword.invoke(instance,
						new Object[]{request.passwd});
				
				logger.trace(new StringBuffer().append("Requested dbname: ").append(request.dbname).toString());
				
				funcSetServerName.invoke(instance,
						new Object[]{hostname});
				funcSetPortNumber.invoke(instance,
						new Object[]{Integer.valueOf(port)});
				if( null!=dbname )
				funcSetDatabaseName.invoke(instance,
						new Object[]{dbname});
				funcSetUnknownLength.invoke(instance,
						new Object[]{new Integer(4000)});
	
				logger.trace(new StringBuffer().append("login info:").append(" userid[")
							.append(request.username).append("]").append(" password[")
							.append("****").append("]").append(" server name[")
							.append(hostname).append("]+")
							.append(" port[").append(port)
							.append("] database name[").append(dbname)
							.append("]")
							.toString());
				/*
				postgres.getXAConnection()을 호출하면 서버에 접속이 된다.
				여기가 에러가 발생할 경우 db 접속 에러 메시지를 전달해줘야 한다는 것에 주의한다.
				*/ 
				Method funcGetXAConnection = dataSourceClass.getMethod("getXAConnection");
				
				Object retObj = funcGetXAConnection.invoke(instance);
	
				XAConnection xaConn = (XAConnection)retObj;
				
				Connection dblinkConn = xaConn.getConnection();
				dblinkConn.setAutoCommit(false);
				XAResource xaResource = xaConn.getXAResource();
				// Under XAResource, a timeout of 0 resets the transaction timeout to the resource
				// manager's default.
				xaResource.setTransactionTimeout(0);
				setXAConnection(xaConn);
				setDBLinkConn(dblinkConn);
				setXAResource(xaResource);
			}
		}catch(Exception e){
			String errMsg = "Cannot connect to PostgreSQL : \n"; 
			if ( 0 == getTXMode() ) 
				errMsg += "Check JDBC version. XA is supported by only PostgreSQL JDBC4 : ";
			logger.error(errMsg, e);
			throw new SQLException(errMsg + e.getMessage());
		}
		
		StringBuffer sb = new StringBuffer(256);
		// Failing to read metadata is only logged. The connection stays in place.
		try {
			sb.append("connection succeeded. [\n  DBProductName=");
			DatabaseMetaData dbmeta = getDBLinkConn().getMetaData();
			sb.append(dbmeta.getDatabaseProductName())
			  .append("\n  DBProductVer=")
			  .append(dbmeta.getDatabaseProductVersion())
			  .append("\n  DriverName=")
			  .append(dbmeta.getDriverName())
			  .append("\n  DriverVer=")
			  .append(dbmeta.getDriverVersion())
			  .append("\n]");
		} catch (SQLException e) {
			sb.append("\n ## Error occurred during collecting connection info. ").append(e.toString()).append("\n]");
		}
		logger.trace(sb.toString());
	}
	
	/**
	 * 사용할 Cursor 객체를 얻어와 대상 SQL을 설정하고 OPEN 상태로 바꾼다.
	 * 
	 * @param sql 대상 SQL
	 * @return 사용할 Cursor
	 * @exception SQLException Cursor 설정 중 문제가 있을 때
	 */
	@Override
	protected Cursor openCursor(String sql) throws SQLException {
		Cursor cursor = getCursor();
		cursor.setSql(sql, true);
		// State 3 marks the cursor as open.
		cursor.setState(Cursor.CSR_STATE_OPENED);
		return cursor;
	}
	
	/**
	 * PREPARE 문을 수행한 경우 PREPARE에 대한 결과를 반환한다.
	 * SELECT 문일 때만 바인드 파라미터를 NULL로 바꾼 SQL을 실행하여
	 * 컬럼 정보를 얻어 PREPARE 응답에 담아 반환한다.
	 * 
	 * @return 생성된 PREPARE에 대한 응답. TbMsgPrepareReply 객체
	 * @exception SQLException DB와 연결, 접속 중 문제거 있을 때
	 */
	@Override
	protected TbMsg doExplicitPrepare() throws SQLException {
		logger.info("do Explicit prepare");
		
		Cursor cursor = getCursor();
		
		TbColumnDesc[] tbColumnDesc = null;
		int sqlType = cursor.getSqlType();
		// Only sqlType 1 returns column descriptions. Other types get a reply with zero columns.
		if(sqlType == Cursor.CSR_STYPE_SELECT_DML) {
			
			int[] paramIndices = cursor.getBindParamIndices();
			int paramCount = paramIndices.length/2;
			StringBuffer sb = new StringBuffer(cursor.getSql());
			// Placeholders are replaced from last to first so that the earlier offsets stay valid.
			// The NULLs only let the SELECT run so its column descriptions can be read.
			for(int i=paramCount-1; i>=0; i--) {
				sb.replace(paramIndices[i*2], paramIndices[i*2+1], "NULL");
			}
			
			Statement stmt = getDBLinkConn().createStatement();
			try {
				stmt.setFetchSize(getServerConfig().getTargetDBFetchSize());
				ResultSet rs = stmt.executeQuery(sb.toString());
				
				ResultSetMgr rsetMgr = cursor.createResultSetMgr(rs, getTargetTypeConverter(),
						getServerConfig().getMaxLongVarchar(), getServerConfig().getMaxLongRaw());
				tbColumnDesc = rsetMgr.getTbColumnDesc();
			} finally {
				stmt.close();
			}
		}
		
		TbMsgPrepareReply reply = new TbMsgPrepareReply();
		reply.set(cursor.getPPId(), 0, 0, 0, 0, cursor.getKey().toString(),
				tbColumnDesc==null ? 0 : tbColumnDesc.length, tbColumnDesc, 0, null);
		
		for (int i = 0; tbColumnDesc != null && i < tbColumnDesc.length; i++) {
			logger.trace(new StringBuffer().append("TbMsgExecuteRsetReply:")
					.append(" PPId[").append(cursor.getPPId()).append("]")
					.append(" cursor ID[").append(cursor.getCursorId()).append("]")
					.append(" tbColumnDesc[").append(tbColumnDesc[i].toString()).append("]")
					.toString());
		}
		// State 5 is set after the prepare reply has been built.
		cursor.setState(Cursor.CSR_STATE_PREPARED);
		return reply;
	}
	
	/**
	 * SQL 종류에 따라 Statement를 만들고 바로 실행한다.
	 * 반환값이 있는 함수 호출이면 첫 번째 파라미터를 OUT 파라미터로 등록한다.
	 * @return 실행 결과
	 * @throws SQLException 실행 중 발생한 에러가 이 곳에 전달된다.
	 *
	 */
	@Override
	protected TbMsg doExecuteDirect() throws SQLException {
		logger.info("do Execute Direct");
		Cursor cursor = getCursor();
		int sqlType = cursor.getSqlType();
		if( sqlType==Cursor.CSR_STYPE_PSM_CALL ) {
			CallableStatement cstmt = (CallableStatement)
					cursor.prepareStatement(getDBLinkConn(),
							getServerConfig().getTargetDBFetchSize());
				
			// Stored Function일 때 Cursor가 첫 번째 파라미터가 된다.
			cstmt.registerOutParameter(1, Types.OTHER);
			return doExecuteCallStmt(new TbBindparam[0]);
		} else if ( sqlType==Cursor.CSR_STYPE_PSM_ANONYMOUS_BLOCK ) {
			cursor.prepareStatement(getDBLinkConn(),
					getServerConfig().getTargetDBFetchSize());
			return doExecuteCallStmt(new TbBindparam[0]);
		} else {
			cursor.createStatement(getDBLinkConn(),
					getServerConfig().getTargetDBFetchSize());
			return doExecuteStmt();
		}
	}

	/**
	 * Tibero 측에서 넘어오는 파라미터 값을 SQL에 literal로 넣어 Statement를 준비하고
	 * 실행한다. 함수/프로시저 호출이면 OUT 파라미터를 등록한다.
	 * 
	 * @param req execute 메시지
	 * @return 실행 결과
	 * @exception SQLException 예외 발생 시
	 */
	@Override
	protected TbMsg doExecute(TbMsgExecute req) throws SQLException {
		logger.info("do Execute");
		
		Cursor cursor = getCursor();
		int sqlType = cursor.getSqlType();
		// A call (3) is run as SELECT * FROM (see openCursor), which has no placeholder for a
		// return value, as in doPrepareExecute.
		boolean returnParamAdded = false;
		
		String literalParamedSql = genLiteralParamedSql(cursor, req.paramInfo, returnParamAdded);
		PreparedStatement pstmt = cursor.prepareStatement(getDBLinkConn(),
				getServerConfig().getTargetDBFetchSize(), literalParamedSql);
		// Plain statements and calls (3) run directly. Anonymous blocks (9) first register their
		// OUT parameters.
		if(sqlType != Cursor.CSR_STYPE_PSM_ANONYMOUS_BLOCK) {
			return doExecuteStmt();
		}
		else {
			doBindOutParam((CallableStatement)pstmt, req.paramInfo, returnParamAdded);
			return doExecuteCallStmt(req.paramInfo);
		}
	}
	
	/**
	 * Parameter가 inline으로 바인딩된 prepare-execute를 위한 execute
	 * @param req prepare-execute 메시지
	 * @return Execution Result
	 * @throws SQLException
	 *
	 */
	protected TbMsg doPrepareExecute(TbMsgPrepareExecute req) throws SQLException {
		logger.info("do Execute");
		
		Cursor cursor = getCursor();
		int sqlType = cursor.getSqlType();
		
		// No return slot is assumed here. For sqlType 3 no OUT parameters are registered before
		// the call runs.
		String literalParamedSql = genLiteralParamedSql(cursor, req.paramInfo, false);
		PreparedStatement pstmt = cursor.prepareStatement(getDBLinkConn(),
				getServerConfig().getTargetDBFetchSize(), literalParamedSql);
		if (sqlType == Cursor.CSR_STYPE_PSM_CALL) {
			return doExecuteCallStmt(req.paramInfo);
		}
		else if (sqlType == Cursor.CSR_STYPE_PSM_ANONYMOUS_BLOCK) {
			CallableStatement cstmt = (CallableStatement) pstmt;
			doBindOutParam(cstmt, req.paramInfo, false);
			return doExecuteCallStmt(req.paramInfo);
		} else {
			return doExecuteStmt();
		}
	}
	
	/**
	 * Each placeholder is replaced with an SQL literal. Placeholders are processed from last to
	 * first so that a literal of a different length never moves the offsets of placeholders still
	 * to be replaced.
	 */
	private String genLiteralParamedSql(Cursor cursor, TbBindparam[] paramInfo,
			boolean returnParamAdded ) throws SQLException {
		// When a return parameter was added, the first placeholder pair belongs to it, so
		// parameter i uses pair i+1. For example, paramInfo[0] then reads bindParamIndices[2] and
		// [3].
		int indexAdjustment = returnParamAdded ? 1 : 0;
		int offParamBegin, offParamEnd, tbKind;
		int []bindParamIndices = cursor.getBindParamIndices();
		StringBuffer sqlBuffer = new StringBuffer(cursor.getSql());
		TbTypeConverter typeConverter = getTbTypeConverter();
		for(int i = (paramInfo.length - 1); i >= 0; i--) {
			offParamBegin = bindParamIndices[(i+indexAdjustment) * 2];
			offParamEnd = bindParamIndices[(i+indexAdjustment) * 2 + 1];
			tbKind = (paramInfo[i].flag & 0x000000FF);
			// Only kinds 0x01 and 0x04 are inlined. Other kinds, such as OUT (2) in
			// doBindOutParam, keep their placeholder for registration.
			if(tbKind == 0x01 || tbKind == 0x04) {				
				byte[] tbData = paramInfo[i].dataValue;
				// A zero first byte marks a NULL value and is written as the keyword NULL.
				if(tbData[0] == 0) {
					sqlBuffer.replace(offParamBegin, offParamEnd, "NULL");
				} else {
					int tbType = ((paramInfo[i].flag & 0xFFFFFF00) >> 8);
					switch(tbType) {
					case 0x01:
						BigDecimal bd = TbNumber.getBigDecimalFromRawBytes(tbData, 1, tbData.length - 1);
						sqlBuffer.replace(offParamBegin, offParamEnd, bd.toString());
						break;
					case 0x02:
					case 0x03:
						// The value starts after a one-byte header when its length is at most 250,
						// and after a three-byte header otherwise.
						int len = GWCommon.getRpLen(tbData);
						String strData;
						if( len<= 250 ) {
							strData = typeConverter.getDBDecodedString(tbData, 1, len);
						} else {
							strData = typeConverter.getDBDecodedString(tbData, 3, len);
						}
						// backslashes and quotes inside the escape string literal (E'...') are doubled
						strData = strData.replace("\\", "\\\\").replace("'", "''");
						sqlBuffer.replace(offParamBegin, offParamEnd,
								strData);
						// The inserts run right to left: closing quote, then opening quote, then
						// E, so the earlier offsets stay valid. For "a'b" at offset 10 the result
						// is E'a''b' starting at 10.
						sqlBuffer.insert(offParamBegin + strData.length(), '\'').insert(offParamBegin, '\'').insert(offParamBegin, 'E');
						break;
					case 0x05:
						String dateStr = 
							typeConverter.timestampFromDateBytes(tbData, 1, tbData[0]).toString();
							
						sqlBuffer.replace(offParamBegin, offParamEnd,
								dateStr);
						sqlBuffer.insert(offParamBegin + dateStr.length(), '\'').insert(offParamBegin, '\'');
						break;
					case 0x06:
						String timeStr = typeConverter.timeFromBytes(tbData, 1).toString();
						sqlBuffer.replace(offParamBegin, offParamEnd, 
								timeStr);
						sqlBuffer.insert(offParamBegin + timeStr.length(), '\'').insert(offParamBegin, '\'');
						break;
					case 0x07:
						String tsStr = 
							typeConverter.timestampFromBytes(tbData, 1).toString();
						sqlBuffer.replace(offParamBegin, offParamEnd,
								tsStr);
						sqlBuffer.insert(offParamBegin + tsStr.length(), '\'').insert(offParamBegin, '\'');
						break;
					case 0x04:
					case 0x08:
					case 0x09:
					case 0x0A:
					case 0x0B:
					case 0x0C:
					case 0x0D:
					case 0x0F:
					case 0x10:
					case 0x11:
					case 0x12:
					case 0x13:
					case 0x14:
						// These types have no literal form here and make the whole statement fail.
						// Types in the default branch leave their placeholder unchanged.
						throw new SQLException("Not supported Tibero Data Type [" + tbType + "]");
					default:
						break;
					}
				}
			}
		}
		return sqlBuffer.toString();
	}
	
	protected void doBindOutParam(CallableStatement cstmt,
			TbBindparam[] paramInfo, boolean returnParamAdded) throws SQLException {
		int tbKind, idx = 1;
		
		// For Stored Function, the first parameter is actually CURSOR ($1).
		// It is registered as an OUT parameter before the others.
		if( returnParamAdded ) {
			// The return slot takes index 1, so user parameters start at 2.
			cstmt.registerOutParameter(idx++, Types.OTHER);
		}
		
		// IN and IN OUT values are inlined and leave no placeholder, so idx counts the OUT ones.
		for(int i = 0; i < paramInfo.length; i++) {
			tbKind = (paramInfo[i].flag & 0x000000FF);
			if(tbKind == 2) {				
				int tbType = ((paramInfo[i].flag & 0xFFFFFF00) >> 8);
				cstmt.registerOutParameter(idx++, DataType.getSqlType(tbType));
			}
		}
		
	}
	
	protected TbMsg doExecuteCallStmt(TbBindparam[] paramInfo) throws SQLException {
		
		logger.info("do Execute Callable Statement");
		
		Cursor cursor = getCursor();
		
		ResultSetMgr rsetMgr;
		TbColumnDesc[] tbColumnDesc;
		int multiCursorIdx = 1;
		
		// Results are stepped through until a ResultSet appears. getMoreResults false together
		// with an update count of -1 means there are no more results.
		boolean hasResult = cursor.execute();
		while (hasResult == false) {
			Statement stmt = cursor.getStmt();
			hasResult = stmt.getMoreResults();
			if ((hasResult == false) && (stmt.getUpdateCount() == -1)) {
				logger.debug("CallableStatement has no ResultSet.");
				break;
			}
			// This counts which result held the ResultSet and is used only for logging.
			multiCursorIdx++;
		}
		
		if (hasResult) { // has ResultSet
			logger.info(new StringBuffer("ResultSets of ")
					.append(multiCursorIdx).append("th cursor.").toString());
			rsetMgr = cursor.createResultSetMgr(getTargetTypeConverter(),
					getServerConfig().getMaxLongVarchar(), getServerConfig().getMaxLongRaw());
			tbColumnDesc = rsetMgr.getTbColumnDesc();
			logger.debug(new StringBuffer("ResultSet column count = ")
					.append(rsetMgr.getResultSet().getMetaData().getColumnCount()).toString());
			TbMsgExecuteRsetReply execRsetReply = new TbMsgExecuteRsetReply();
			execRsetReply.set (cursor.getPPId(), 0, cursor.getCursorId(),
					tbColumnDesc.length, 0, tbColumnDesc.length, tbColumnDesc);
			// State 6 is set only when a ResultSet reply is returned. The OUT-parameter reply
			// leaves the state unchanged.
			cursor.setState(Cursor.CSR_STATE_EXECUTED);
			return execRsetReply;
		} else {
			// A function call that returns no ResultSet delivers its cursor through OUT parameter
			// 1, which is registered as Types.OTHER.
			if( cursor.getSqlType()==Cursor.CSR_STYPE_PSM_CALL ) {
				logger.info(new StringBuffer("ResultSets of out param auto-appended.").toString());
				ResultSet resultSet = ((ResultSet)((CallableStatement)cursor.getStmt()).getObject(1));
				rsetMgr = cursor.createResultSetMgr(resultSet, getTargetTypeConverter(),
						getServerConfig().getMaxLongVarchar(), getServerConfig().getMaxLongRaw());
				tbColumnDesc = rsetMgr.getTbColumnDesc();
				logger.debug(new StringBuffer("ResultSet column count = ")
						.append(rsetMgr.getResultSet().getMetaData().getColumnCount()).toString());
				TbMsgExecuteRsetReply execRsetReply = new TbMsgExecuteRsetReply();
				execRsetReply.set (cursor.getPPId(), 0, cursor.getCursorId(),
						tbColumnDesc.length, 0, tbColumnDesc.length, tbColumnDesc);
				cursor.setState(Cursor.CSR_STATE_EXECUTED);
				return execRsetReply;
			} else { // has no ResultSet, treat it as OUT parameter
				CallableStatement cstmt =  ((CallableStatement)cursor.getStmt());
				// Only the OUT parameters kept placeholders, so they are read by their own positions.
				ArrayList<TbBindparam> outParamInfo = new ArrayList<TbBindparam>();
				for(int i = 0; i < paramInfo.length; i++) {
					if((paramInfo[i].flag & 0xFF) == 2) {
						outParamInfo.add(paramInfo[i]);
					}
				}
				TbOutParam[] tbOutParam = doCreateOutParam(cstmt,
						outParamInfo.toArray(new TbBindparam[outParamInfo.size()]));
				// A call with no ResultSet and no OUT parameters is reported as an error.
				if(null == tbOutParam) {
					logger.error("No OUTPUT parameter.");
					throw new SQLException("Statement doesn't have any OUTPUT parameters.");
				}
				TbMsgExecuteCallReply execCallReply = new TbMsgExecuteCallReply();
				execCallReply.set (cursor.getPPId(), tbOutParam.length, tbOutParam);
				return execCallReply;
			}
		}
	}

}
