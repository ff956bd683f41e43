package com.renmeno.tibero.gateway;

import com.renmeno.tibero.gateway.util.GWResourceBundle;

public class GatewayConstants {
	/**
	 * Declared before every field that reads it, because static fields initialize in textual
	 * order; moved lower, the getValue calls below would run on a null bundle and class loading
	 * would fail.
	 */
	private static GWResourceBundle _gwBundle = new GWResourceBundle(
			"com.renmeno.tibero.gateway.gateway");

	public static final String GW_MAJOR = _gwBundle.getValue("major");
	public static final String GW_MINOR = _gwBundle.getValue("minor");
	public static final String GW_REVISION = _gwBundle.getValue("revision");

	public static final String GW_PRODUCT_NAME = _gwBundle.getValue("product");
	public static final String GW_VENDOR_NAME = _gwBundle.getValue("vendor");
	
	public static final String BRAND_NAME = _gwBundle.getValue("brand");
	public static final String COPYRIGHT = _gwBundle.getValue("copyright");
	public static final String BUILD_BRANCH = _gwBundle
			.getValue("build_branch");
	public static final String BUILD_PATCHFILES = _gwBundle
			.getValue("build_patchfiles");
	/**
	 * 2^10 = 1024; MEGA = 1048576, GIGA = 1073741824, which still fits in an int (max 2147483647),
	 * while 2^31 would not.
	 */
	public static final int KILO = (int)Math.pow(2, 10);

	public static final int MEGA = (int)Math.pow(2, 20);
	public static final int GIGA = (int)Math.pow(2, 30);
	/* DBMS Connection Type */
	public static final int SQL_SERVER = 0;
	/* DBMS Connection Type */
	public static final int ORACLE = 1;
	/* DBMS Connection Type */
	public static final int DB2 = 2;
	/* DBMS Connection Type */
	public static final int ASE = 3;
	/* DBMS Connection Type */
	public static final int IQ = 4;
	/* DBMS Connection Type */
	public static final int POSTGRESQL = 5;
	/* DBMS Connection Type */
	public static final int GREENPLUM = 6;
	/* DBMS Connection Type */
	public static final int JDBC30 = 7;
	/* DBMS Connection Type */
	public static final int MYSQL = 8;

	/**
	 * 2^32 - 1 = 4294967295, all 32 low bits set; held in a long because it exceeds the int range.
	 */
	public static final long OBJ_ID_NULL = 4294967295L;

	/* Gateway Default Configurations */
	/** < fetch 시 미리 fetch 하는 데이터 row개수 */
	public static final int PRE_FETCH_SIZE = 50;
	/** < 지정된 fetch size 이하의 데이터를 result set 에 fetch 한다. */
	public static final int FETCH_SIZE = 50;
	/** < Default Array Size for Paramters and Columns */
	public static final int DEFAULT_COLUMN_COUNT = 64;
	/** < target db에서 읽어 Tibero에 write할때 한번에 읽는 주소 */
	public static final int DEFAULT_ROW_CHUNK_SIZE = 4 * KILO;
	/** < Memory internal 크기 */
	public static final int TDU_SIZE = 4 * KILO;
	/** < packet magic number */
	public static final int PACKET_MAGIC_NUMBER = 9999;
	/** < Default value for batch send size */
	public static final int BATCH_SEND_SIZE = 2 * KILO;

	public static final short FORM_CHAR = 0x0000;
	public static final short FORM_NCHAR = 0x0001;
	/** < Max String Field Size */
	public static final int MAX_FIELD_SIZE = 65535;
	/** < Minimum Deferred Data size */
	public static final int MIN_DEFERRED_BYTE_SIZE = 64 * KILO;
	/**
	 * 16 * 1024 = 16384 characters, against 65536 bytes for MIN_DEFERRED_BYTE_SIZE.
	 */
	public static final int MIN_DEFERRED_CHAR_CNT = 16 * KILO;

	public static final int BYTE_BUFFER_SIZE = 8 * KILO;
	public static final int CHAR_BUFFER_SIZE = 32 * KILO;

	public static final int SERVER_LITTLE_ENDIAN = 0;
	public static final int SERVER_BIG_ENDIAN = 1;

	/** < Length of long locator for LOB */
	public static final int LONG_LOC_LEN = 28; /*
												 * object_id(4); offset(8);
												 * length(8); octlen(8);
												 */

	public static final int REPREPARE_RETRY_COUNT = 1;
}
