package com.renmeno.tibero.gateway;

import com.renmeno.tibero.gateway.util.TbError;

import java.sql.SQLException;

public class TbSQLException extends SQLException {
	/**
	 * Every constructor sets errCode to the same code it passes through getVendorErrCode, so both
	 * codes match while that mapping stays identity.
	 */
	private int errCode = 0;
	/**
	 * Line and column stay 0 unless the setters are called.
	 */
	private int dmlLine = 0;
	private int dmlCol = 0;

	public TbSQLException(int codeNo) {
		super(TbError.getMsg(codeNo), null, getVendorErrCode(codeNo));
		errCode = codeNo;
	}

	public TbSQLException(int codeNo, String moreInfo) {
		// moreInfo follows " - "; a null moreInfo appears as the text "null".
		super(TbError.getMsg(codeNo) + " - " + moreInfo, null, getVendorErrCode(codeNo));
		this.errCode = codeNo;
	}
	
	/**
	 * @param codeNo
	 * @param sqlState
	 * @param description
	 */
	public TbSQLException(int codeNo, String sqlState, String description) {
		super(description, sqlState, getVendorErrCode(codeNo));
		this.errCode = codeNo;
	}
	
	public void setDmlErrorLine(int line) {
		this.dmlLine = line;
	}
	
	public void setDmlErrorCol(int col) {
		this.dmlCol = col;
	}
	
	public int getDmlErrorLine() {
		return dmlLine;
	}
	
	public int getDmlErrorCol() {
		return dmlCol;
	}
	
	public int getErrorCode() {
		return errCode;
	}

	/**
	 * map gateway error code to gateway vendor error code
	 * @param errcode
	 * @return TB gateway vendor error code
	 */
	public static int getVendorErrCode(int errcode) {
		/*
		 * translate gway error code -> vendor error code TBD:mapping more
		 * specifically.
		 */
		switch (errcode) {
		// Every code maps to itself for now.
		default:
			return errcode;
		}
	}
	
	private static final long serialVersionUID = -4246010380113127776L;
}
