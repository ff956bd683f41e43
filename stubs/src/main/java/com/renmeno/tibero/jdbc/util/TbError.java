package com.renmeno.tibero.jdbc.util;

import java.sql.SQLException;

/**
 * Stand-in for the vendor JDBC driver's error factory, which cannot be had here. It builds an
 * SQLException carrying the vendor error code; -90659 (statement closed) is the one in use.
 */
public class TbError
{
	public static SQLException newSQLException(int code)
	{
		return new SQLException(code == -90659 ? "Statement is already closed" : "Driver error " + code,
			null, code);
	}
}
