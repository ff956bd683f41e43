/*
 * Calls SQRT through a TbLogicalCallableStatement that wraps a physical statement, both taken from
 * one H2 PooledConnection. The call with '16' prints its result. The call with 'sixteen' fails,
 * and a registered listener and the caller each print the error code. A final call after close
 * prints the error code and message it fails with.
 */
package com.renmeno.tibero.jdbc.ext;

import com.renmeno.tibero.jdbc.TbCallableStatement;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Calls a function through a TbLogicalCallableStatement over an H2 pooled connection: one good
 * call, one failing call that the listener hears of, and one call after close.
 */
public class Example
{
	public static void main(String[] args)
		throws SQLException
	{
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:example");
		PooledConnection pooled = ds.getPooledConnection();
		Connection physicalConn = pooled.getConnection();
		TbLogicalConnection logicalConn = new TbLogicalConnection(pooled);
		logicalConn.addStatementEventListener(new StatementEventListener()
		{
			public void statementClosed(StatementEvent event)
			{
			}

			public void statementErrorOccurred(StatementEvent event)
			{
				System.out.println("listener told: error " + event.getSQLException().getErrorCode());
			}
		});
		TbLogicalCallableStatement cs = new TbLogicalCallableStatement(logicalConn,
			TbCallableStatement.wrap(physicalConn.prepareCall("{? = call SQRT(?)}")));
		cs.registerOutParameter(1, Types.DOUBLE);
		cs.setString(2, "16");
		cs.execute();
		System.out.println("SQRT('16') = " + cs.getDouble(1));
		// A string that is not a number makes SQRT fail in the database, so this execute throws.
		cs.setString(2, "sixteen");
		try
		{
			cs.execute();
		}
		catch(SQLException e)
		{
			System.out.println("caller caught: error " + e.getErrorCode());
		}
		cs.close();
		try
		{
			cs.execute();
		}
		catch(SQLException e)
		{
			System.out.println("after close: error " + e.getErrorCode() + ", " + e.getMessage());
		}
		pooled.close();
	}
}
