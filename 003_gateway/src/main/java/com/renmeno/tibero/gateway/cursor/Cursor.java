/*
 * Wraps one JDBC statement for a gateway cursor identified by an Integer key. setSql classifies
 * the SQL with GWSqlTypeScanner. It rewrites procedure calls and anonymous blocks into a JDBC call
 * escape or a SELECT. createStatement or a prepareStatement overload then builds the statement,
 * execute or executeUpdate runs it, and createResultSetMgr wraps its result set. The state field
 * is only stored and returned here, and callers move it through the CSR_STATE values. close
 * releases the result manager and the statement, then clears the key, SQL, type and cached
 * parameter indices.
 */
package com.renmeno.tibero.gateway.cursor;

import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.util.GWCommon;
import com.renmeno.tibero.gateway.util.GWSqlParser;
import com.renmeno.tibero.gateway.util.GWSqlTypeScanner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;

public class Cursor {
	// Cursor'에서의 sql stmt type
	// 양의 값은 GWSqlTypeScanner의 GW_SQL_TYPE_XX 값과 1:1 매핑된다.
	public final static int CSR_STYPE_UNKNOWN           = 0;
	public final static int CSR_STYPE_SELECT_DML        = 1;
	public final static int CSR_STYPE_UPDATE_DML        = 2;
	public final static int CSR_STYPE_PSM_CALL          = 3;
	public final static int CSR_STYPE_DDL               = 5;
	public final static int CSR_STYPE_PSM_ANONYMOUS_BLOCK = 9;	/**< AnonymousBlock */
	
	// Cursor의 상태 정의 값
	public final static int CSR_STATE_CLOSED            = 0;
	public final static int CSR_STATE_RETURNED          = 1;
	public final static int CSR_STATE_INIT              = 2;
	public final static int CSR_STATE_OPENED            = 3;
	public final static int CSR_STATE_SEARCHED          = 4;
	public final static int CSR_STATE_PREPARED          = 5;
	public final static int CSR_STATE_EXECUTED          = 6;
	public final static int CSR_STATE_FETCHED           = 7;
	public final static int CSR_STATE_MAX               = 8;
	
	private static Logger logger = Logger.getLogger(Cursor.class);
	private Object key;
	/**
	 * The constructor fills these 8 bytes from the key with GWCommon.int2bytes, and close sets the
	 * field to null.
	 */
	private byte[] ppId; // packet size = [8]
	private Statement stmt;
	private String sql;
	private int sqlType;
	private int state;
	
	/**
	 * SQL parameter indices
	 */
	private int[] sqlParamIndices;
	
	private ResultSetMgr rsetMgr;
	
	/**
	 * The key must be an Integer, because it is cast here to fill ppId; a key of another type
	 * throws ClassCastException.
	 */
	public Cursor(Object key) {
		this.key = key;
		ppId = new byte[8];
		GWCommon.int2bytes((Integer)key, ppId, 0, 8);
		rsetMgr = null;
		stmt = null;
		sql = null;
		sqlType = CSR_STYPE_UNKNOWN;
		state = CSR_STATE_CLOSED;
		sqlParamIndices = null;
	}
	
	/**
	 * Rewrites a procedure call or anonymous block into a form the target DB can execute.
	 * 
	 * @param sql
	 *            sql
	 * @param scanType
	 *            SQL type : PSM_CALL or PSM_ANONYMOUS_BLOCK.
	 * @param replaceCallWithSelect
	 *            whether CALL is replaced with SELECT * FROM
	 * @return the rewritten SQL
	 */
	private static String rewriteSQL(String sql, int scanType, boolean replaceCallWithSelect) {
		String tmp = sql;
		
		// Example: "BEGIN p(:a, :b); END;" becomes "{CALL p(?, ?)}", the escape a driver needs for
		// OUT parameters. With replaceCallWithSelect, "CALL p(:a)" becomes "SELECT * FROM  p(:a)".
		if( scanType == CSR_STYPE_PSM_ANONYMOUS_BLOCK ) {
			// The BEGIN pattern needs whitespace before BEGIN, so the leading space lets it match
			// a block that starts with BEGIN at position 0.
			tmp = " " + tmp;
			/** 
			 * 1. " BEGIN "  -->  "CALL "
			 * */
			tmp = tmp.replaceAll("[ \n\r\t]+BEGIN[ \n\r\t]+", "CALL ");
			/** 
			 * 1. " END ;"   -->  ""
			 * 2. "; END;"   -->  ""
			 * */
			tmp = tmp.replaceAll("([ \n\r\t]*;[ \n\r\t]*|[ \n\r\t]+)END[ \n\r\t]*;", "");
			/**
			 * 1. :DEPTNO  -->  ?
			 * 2. :var1, :var2  -->  ?,?
			 * 3. :var1,ErrorId  -->  ?,ErrorId
			 * */
			tmp = tmp.replaceAll(":[^,)]*", "?");
		}
		
		/**
		 * procedure call을 SELECT * FROM 형태로 바꾼다.
		 * */
		if (replaceCallWithSelect && scanType == CSR_STYPE_PSM_CALL) {
			// replace CALL keywod
			tmp = tmp.replaceFirst("CALL", "SELECT * FROM ");
			
			// The CALL swap above is case-sensitive and replaces only the first occurrence. When
			// no '(' comes before the first ')', the parameter list counts as missing and the
			// first ')' becomes "()".
			int rightParenIdx = tmp.indexOf(')');
			int leftParenIdx = tmp.indexOf('(');
			
			// no parameter case
			if (leftParenIdx < 0 || leftParenIdx > rightParenIdx) {
				// add parenthesis pair
				tmp = tmp.replaceFirst("\\)", "()");
			}
			// Only the SELECT form comes back without braces. Every other path, including a PSM
			// call with replaceCallWithSelect false, is wrapped in braces as a JDBC escape.
			return tmp;
		}
		
		return "{" + tmp + "}";
	}

	public void setSql(String sql, boolean replaceCallWithSelect) throws SQLException {
		int sqlType;
		// Clearing the cache makes getBindParamIndices recompute the indices from the new SQL.
		sqlParamIndices = null;
		
		GWSqlTypeScanner sqlTypeScanner = new GWSqlTypeScanner();
		
		sqlType = sqlTypeScanner.getSqlType(sql);
		
		switch (sqlType) {
		case CSR_STYPE_SELECT_DML:  // no break
		case CSR_STYPE_UPDATE_DML:  // no break
		case CSR_STYPE_DDL:
			this.sql = sql;
			this.sqlType = sqlType;
			break;
		case CSR_STYPE_PSM_CALL:  // no break
		case CSR_STYPE_PSM_ANONYMOUS_BLOCK:
			this.sql = rewriteSQL(sql, sqlType, replaceCallWithSelect);
			this.sqlType = sqlType;
			break;
		default:
			// An unknown type changes only sqlType; this.sql keeps whatever it held before.
			this.sqlType = CSR_STYPE_UNKNOWN;
		}
	}

	public Statement createStatement(Connection conn, int fetchSize) throws SQLException {
		logger.trace("Cursor.createStatement(): connection=" + conn + "/fetchSize=" + fetchSize);
		// A plain forward-only, read-only Statement holds no SQL, so execute and executeUpdate
		// pass the stored sql at run time.
		stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		stmt.setFetchSize(fetchSize);
		return stmt;
	}
	
	public PreparedStatement prepareStatement(Connection conn, int fetchSize) throws SQLException {
		logger.trace("Cursor.prepareStatement(): connection=" + conn + "/SQL=[\n" + sql + "\n]/sqlType=" + sqlType + "/fetchSize=" + fetchSize);
		PreparedStatement pstmt = null;

		// Procedure calls and anonymous blocks use prepareCall, so the result is a
		// CallableStatement that can register OUT parameters.
		if (sqlType == CSR_STYPE_PSM_CALL || sqlType == CSR_STYPE_PSM_ANONYMOUS_BLOCK ) {
			pstmt = conn.prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		}
		else {
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		}
		
		pstmt.setFetchSize(fetchSize);
		stmt = pstmt;
		return (PreparedStatement)stmt;
	}

	/**
	 * 기존 statement를 닫고, 설정된 sql 대신 stmtSql로 새 statement를 준비한다.
	 */
	public PreparedStatement prepareStatement(Connection conn, int fetchSize, String stmtSql) throws SQLException {
		// Close errors are ignored, so the replacement statement is still prepared.
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				// 이건 걍 삼킨다.
			}
		}
		
		PreparedStatement pstmt = null;

		// Unlike the two-argument overload, only anonymous blocks use prepareCall here, and the
		// driver's default result set type and concurrency apply.
		if (sqlType == CSR_STYPE_PSM_ANONYMOUS_BLOCK ) {
			pstmt = conn.prepareCall(stmtSql);
		}
		else {
			pstmt = conn.prepareStatement(stmtSql);
		}
		
		pstmt.setFetchSize(fetchSize);
		stmt = pstmt;
		return (PreparedStatement)stmt;
	}

	public void close() {
		logger.trace("Cursor.close()");

		// The result manager is closed before the statement, because closing a JDBC Statement also
		// closes its result set. Errors are logged, not thrown, so the fields are always reset.
		if (rsetMgr != null) {
			try {
				rsetMgr.close();
			} catch (SQLException e) {
				// 이건 그냥 Error Log만 찍고 넘어간다.
				logger.error("Cursor fail to close rsetMgr:" + e);
			}
			rsetMgr = null;
		}

		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				// 이건 그냥 Error Log만 찍고 넘어간다.
				logger.error("Cursor fail to close stmt:" + e);
			}
			stmt = null;
		}

		key = null;
		ppId = null;
		sql = null;
		sqlType = CSR_STYPE_UNKNOWN;
		state = CSR_STATE_CLOSED;
		sqlParamIndices = null;
	}

	public boolean execute() throws SQLException {
		// A prepared statement runs with its bound parameters, while a plain Statement is given
		// sql now; in both cases a statement must have been created first.
		if( stmt instanceof PreparedStatement ) {
			logger.trace("Cursor.execute()");
			return ((PreparedStatement)stmt).execute();
		}
		else {
			logger.trace("Cursor.execute(): SQL=[\n" + sql + "\n]");
			return stmt.execute(sql);
		}
	}

	public int executeUpdate() throws SQLException {
		int updateCnt = 0;
		if( stmt instanceof PreparedStatement ) {
			logger.trace("Cursor.executeUpdate()");
			updateCnt = ((PreparedStatement)stmt).executeUpdate();
		}
		else {
			logger.trace("Cursor.executeUpdate(): SQL=[\n" + sql + "\n]");
			updateCnt = stmt.executeUpdate(sql);
		}
		return updateCnt;
	}
	
	public ResultSetMgr createResultSetMgr(TargetTypeConverter targetTypeConverter, int maxLongVarchar, int maxLongRaw) throws SQLException {
		// getResultSet can return null when the last execution produced an update count. Any
		// earlier manager is closed first, so only one stays open.
		ResultSet rs = stmt.getResultSet();
		if (rsetMgr != null) {
			rsetMgr.close();
		}
		rsetMgr = new ResultSetMgr(rs, targetTypeConverter, maxLongVarchar, maxLongRaw);
		return rsetMgr;
	}
	
	/**
	 * Same as the overload above, but it wraps a result set supplied by the caller instead of the
	 * statement's current one.
	 */
	public ResultSetMgr createResultSetMgr(ResultSet rs, TargetTypeConverter targetTypeConverter, int maxLongVarchar, int maxLongRaw) throws SQLException {
		if (rsetMgr != null) {
			rsetMgr.close();
		}
		rsetMgr = new ResultSetMgr(rs, targetTypeConverter, maxLongVarchar, maxLongRaw);		
		return rsetMgr;
	}
	
	public ResultSetMgr getResultSetMgr() {
		return rsetMgr;
	}

	public byte[] getPPId() { return ppId; }
	/**
	 * Casting the key needs a non-null Integer, and close sets the key to null.
	 */
	public int getCursorId() { return (Integer)key; }
	public String getSql() { return sql; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public Statement getStmt() { return stmt; }
	public int getSqlType() { return sqlType; }
	public Object getKey() { return key; }
	public void setKey(Object key) { this.key = key; }

	/**
	 * @return the bindParamIndices
	 */
	public int[] getBindParamIndices() {
		// Parses once and caches the result; returns null while no SQL is set. The Integer list
		// from GWSqlParser.getParamIndices is unboxed element by element into an int array of the
		// same length.
		if (sql != null && sqlParamIndices == null) {
			List list = GWSqlParser.getParamIndices(sql);
			int[] arr = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				arr[i] = (Integer) list.get(i);
			}

			sqlParamIndices = arr;
		}
		return sqlParamIndices;
	}
}
