/*
 * Holds the gateway's settings in one mutable object: product identity, listening socket options,
 * connection pool bounds, cursor cache size, client and national encodings, NLS date and time
 * formats, long-column byte limits, target fetch size, data source class names and connection
 * validation settings. The constructor gives every field with a default its value. It leaves the
 * data source class names, isolation level and validation query null, and the validation idle time
 * at 0. Setters store values as given, except setMaxLongVarchar and setMaxLongRaw, which cap at
 * 32767. getBanner rebuilds its summary from the name, database code and port on each call.
 */
package com.renmeno.tibero.gateway.config;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.data.charset.Charset;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Bean which represents the configuration of Java Gateway.
 *
 */
public class GatewayConfig {
	/**
	 * Product name strings: the constructor uses the SQL Server one, and the others are values a
	 * caller can hand to setProductName.
	 */
	public static final String SQL_SERVER_PRODUCT_NAME = "SQL SERVER GATEWAY";
	public static final String ASE_PRODUCT_NAME = "ASE GATEWAY";
	public static final String IQ_PRODUCT_NAME = "IQ GATEWAY";
	public static final String POSTGRESQL_PRODUCT_NAME = "POSTGRESQL GATEWAY";
	public static final String GREENPLUM_PRODUCT_NAME = "GREENPLUM GATEWAY";
	public static final String JDBC30_PRODUCT_NAME = "JDBC3.0 GATEWAY";
	
	
	public static final int DFLT_MAJOR_VERSION = 1;
	public static final int DFLT_MINOR_VERSION = 0;
	public static final String DFLT_PRODUCT_VERSION = "1.0.0";
	
	/**
	 * The vendor name from GatewayConstants, followed by a space and "JAVA GATEWAY".
	 */
	private static final String DFLT_NAME =  GatewayConstants.GW_VENDOR_NAME + " " + "JAVA GATEWAY";
	/**
	 * The IPv4 wildcard address, resolved into bindAddr by the constructor.
	 */
	private static final String DFLT_ADDR = "0.0.0.0";
	private static final int DFLT_PORT = 9093;
	private static final int DFLT_TIMEOUT = 60000;
	private static final int DFLT_BACKLOG = 5;
	private static final int DFLT_LINGER = 10;
	private static final boolean DFLT_NODELAY = true;
	private static final int DFLT_INIT_POOL_SIZE = 10;
	private static final int DFLT_MAX_POOL_SIZE = 100;
	/**
	 * These defaults and the 32767 literal in setMaxLongVarchar and setMaxLongRaw are separate
	 * values, so they must be kept in step by hand.
	 */
	private static final int DFLT_MAX_LONG_VARCHAR = 32767;
	private static final int DFLT_MAX_LONG_RAW = 32767;
	
	private static final int DFLT_MAX_CURSOR_CACHE_SIZE = 1000;
	private static final int DFLT_TARGET_DB_FETCH_SIZE = 32;
	
	private static final String DFLT_NLS_DATE_FMT = "YYYY/MM/DD HH24:MI:SS";
	private static final String DFLT_NLS_TIME_FMT = "HH24:MI:SSXFF";
	private static final String DFLT_NLS_TIMESTAMP_FMT = "YYYY/MM/DD HH24:MI:SSXFF";
	private static final String DFLT_NLS_DATE_LANG_FMT = "AMERICAN";
	private static final boolean DFLT_SUPPORTS_NATIONAL_CHARACTER_SET_TYPE = true;
	
	private int majorVersion;
	private int minorVersion;
	private String productName;
	private String productVersion;
	
	private String name;
	/**
	 * An integer code that defaults to GatewayConstants.SQL_SERVER; getBanner prints this number,
	 * not a name.
	 */
	private int database;
	/**
	 * The constructor sets this to 1 and there is no setter, so getTxMode always returns 1.
	 */
	private int txMode;
	
	private InetAddress bindAddr;
	private int port;
	private int timeout;
	private int backlog;
	private int linger;
	private boolean nodelay;
	
	private int initPoolSize;
	private int maxPoolSize;
	private int maxCursorCacheSize;
	
	/**
	 * Character set codes from Charset: encoding is for ordinary character data and nlsEncoding
	 * for the national types, as the accessor javadocs below say.
	 */
	private int encoding;
	private int nlsEncoding;
	private String banner;
	
	private String nlsDateFormat;
	private String nlsTimeFormat;
	private String nlsTimestampFormat;
	private String nlsDateLangFormat;
	
	private int maxLongVarchar;
	private int maxLongRaw;
	

	private int targetDBFetchSize;
	
	private String dataSourceClassName;
	private String xaDataSourceClassName;
	
	private boolean supportsNCharSetType;

	/**
	 * The constructor leaves these null (and the idle time 0) until their setters are called.
	 */
	private String txIsolationLevel;
	private String validationQuery;
	private int validationIdleTime;
	

	/**
	 * Declares UnknownHostException only because InetAddress.getByName declares it.
	 */
	public GatewayConfig() throws UnknownHostException {
		majorVersion = DFLT_MAJOR_VERSION;
		minorVersion = DFLT_MINOR_VERSION;
		productName = SQL_SERVER_PRODUCT_NAME;
		productVersion = DFLT_PRODUCT_VERSION;
		
		name = DFLT_NAME;
		database = GatewayConstants.SQL_SERVER;
		txMode = 1;
	
		// TCP options
		this.bindAddr = InetAddress.getByName(DFLT_ADDR);
		this.port = DFLT_PORT;
		this.timeout = DFLT_TIMEOUT;
		this.initPoolSize = DFLT_INIT_POOL_SIZE;
		this.maxPoolSize = DFLT_MAX_POOL_SIZE;
		this.encoding = Charset.UTF8;
		this.nlsEncoding = Charset.UTF16;
		this.backlog = DFLT_BACKLOG;
		this.linger = DFLT_LINGER;
		this.nodelay = DFLT_NODELAY;
		
		// Statement options
		this.maxCursorCacheSize = DFLT_MAX_CURSOR_CACHE_SIZE;
		
		// NLS options
		this.nlsDateFormat = DFLT_NLS_DATE_FMT;
		this.nlsTimeFormat = DFLT_NLS_TIME_FMT;
		this.nlsTimestampFormat = DFLT_NLS_TIMESTAMP_FMT;
		this.nlsDateLangFormat = DFLT_NLS_DATE_LANG_FMT;
		
		this.maxLongVarchar = DFLT_MAX_LONG_VARCHAR;
		this.maxLongRaw = DFLT_MAX_LONG_RAW;
		
		this.targetDBFetchSize = DFLT_TARGET_DB_FETCH_SIZE;
		
		this.supportsNCharSetType = DFLT_SUPPORTS_NATIONAL_CHARACTER_SET_TYPE;
		
		this.txIsolationLevel = null;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}
	
	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * Overwrites banner on every call, so a string passed to setBanner is replaced here. With the
	 * defaults the text shows Port : 9093, and Database shows the integer value of
	 * GatewayConstants.SQL_SERVER.
	 */
	public String getBanner() {
		banner = "\n-------------------------------" +
				 "\n Name : " + name +
				 "\n Database: " + database +
				 "\n Port : " + port +
				 "\n-------------------------------\n";
		return banner;
	}
	
	public void setBanner(String banner) {
		this.banner = banner;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public InetAddress getBindAddr() {
		return bindAddr;
	}

	public void setBindAddr(InetAddress bindAddr) {
		this.bindAddr = bindAddr;
	}
	
	public int getBacklog() {
		return backlog;
	}
	
	public void setBacklog(int backlog) {
		this.backlog = backlog;
	}
	
	public int getLinger() {
		return linger;
	}
	
	public void setLinger(int linger) {
		this.linger = linger;
	}
	
	public boolean isNodelay() {
		return nodelay;
	}
	
	public void setNodelay(boolean nodelay) {
		this.nodelay = nodelay;
	}
	
	public int getDatabase() {
		return database;
	}
	
	public void setDatabase(int database) {
		this.database = database;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getNlsDateFormat() {
		return nlsDateFormat;
	}

	public void setNlsDateFormat(String nlsDate) {
		this.nlsDateFormat = nlsDate;
	}

	public String getNlsTimeFormat() {
		return nlsTimeFormat;
	}

	public void setNlsTimeFormat(String nlsTime) {
		this.nlsTimeFormat = nlsTime;
	}

	public String getNlsTimestampFormat() {
		return nlsTimestampFormat;
	}

	public void setNlsTimestampFormat(String nlsTimestamp) {
		this.nlsTimestampFormat = nlsTimestamp;
	}

	public int getTxMode() {
		return txMode;
	}

	public int getInitPoolSize() {
		return initPoolSize;
	}

	public void setInitPoolSize(int initPoolSize) {
		this.initPoolSize = initPoolSize;
	}

	/**
	 *
	 * @return the client encoding value.
	 */
	public int getEncoding() {
		return encoding;
	}

	/**
	 *
	 * @param encoding the client encoding value.
	 */
	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}

	/**
	 *
	 * @return the national encoding value for nchar, nvarchar and nlongvarchar
	 */
	public int getNlsEncoding() {
		return nlsEncoding;
	}

	/**
	 *
	 * @param nlsEncoding   the national encoding value for nchar, nvarchar and nlongvarchar
	 */
	public void setNlsEncoding(int nlsEncoding) {
		this.nlsEncoding = nlsEncoding;
	}

	public int getMaxLongVarchar() {
		return maxLongVarchar;
	}

	public void setMaxLongVarchar(int maxLongVarchar) {
		// Clamps from above only: 40000 is stored as 32767, 100 stays 100, and zero or negative
		// values are kept as given.
		if (maxLongVarchar > 32767) {
			this.maxLongVarchar = 32767;
		}
		else {
			this.maxLongVarchar = maxLongVarchar;
		}
	}

	public int getMaxLongRaw() {
		return maxLongRaw;
	}

	public void setMaxLongRaw(int maxLongRaw) {
		// Same clamp as setMaxLongVarchar: values over 32767 become 32767, and all others are
		// stored unchanged.
		if (maxLongRaw > 32767) {
			this.maxLongRaw = 32767;
		}
		else {
			this.maxLongRaw = maxLongRaw;
		}
	}
	
	public String getNlsDateLangFormat() {
		return nlsDateLangFormat;
	}

	public void setNlsDateLangFormat(String nlsDateLangFormat) {
		this.nlsDateLangFormat = nlsDateLangFormat;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}
	
	public int getMaxCursorCacheSize() {
		return maxCursorCacheSize;
	}
	
	public void setMaxCursorCacheSize(int maxCursorCache) {
		this.maxCursorCacheSize = maxCursorCache;
	}
	
	// procedure 호출 결과가 multi result set일 때 어느 cursor index의 결과 셋을 리턴할지 정한다.
	// default는 첫번째 결과 셋이다.
	public static final int DFLT_PROCEDURE_MULTI_CSR_IDX = 0;
	// -1 이면 마지막 cursor의 결과 셋을 지정한다.
	public static final int LAST_PROCEDURE_MULTI_CSR_IDX = -1;
	/**
	 * Set by its initializer rather than in the constructor. The setter does no range check, so
	 * values other than 0 and -1 are stored as given.
	 */
	private int procedureMultiCsrIdx = DFLT_PROCEDURE_MULTI_CSR_IDX;
	
	public int getProcedureMultiCsrIdx() {
		return procedureMultiCsrIdx;
	}
	
	public void setProcedureMultiCsrIdx(int procedureMultiCsrIdx) {
		this.procedureMultiCsrIdx = procedureMultiCsrIdx;
	}

	public int getTargetDBFetchSize() {
		return targetDBFetchSize;
	}
	
	public void setTargetDBFetchSize(int targetDBFetchSize) {
		this.targetDBFetchSize = targetDBFetchSize;
	}

	public String getDataSourceClassName() {
		return dataSourceClassName;
	}

	public void setDataSourceClassName(String dataSourceClassName) {
		this.dataSourceClassName = dataSourceClassName;
	}

	public String getXaDataSourceClassName() {
		return xaDataSourceClassName;
	}

	public void setXaDataSourceClassName(String xaDataSourceClassName) {
		this.xaDataSourceClassName = xaDataSourceClassName;
	}

	/**
	 * The name has no get or is prefix, so JavaBeans introspection will not pair this with
	 * setSupportsNCharSetType as one property.
	 */
	public boolean supportsNationalCharacterSetType() {
		return supportsNCharSetType;
	}

	public void setSupportsNCharSetType(boolean supportsNCharSetType) {
		this.supportsNCharSetType = supportsNCharSetType;
	}

	public String getTxIsolationLevel() {
		return txIsolationLevel;
	}

	public void setTxIsolationLevel(String txIsolationLevel) {
		this.txIsolationLevel = txIsolationLevel;
	}

	public int getValidationIdleTime() {
		return validationIdleTime;
	}

	public void setValidationIdleTime(int millis) {
		// Stored with no range check; it stays 0 until set.
		this.validationIdleTime = millis;
	}
	
	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(String sql) {
		this.validationQuery = sql;
	}
}
