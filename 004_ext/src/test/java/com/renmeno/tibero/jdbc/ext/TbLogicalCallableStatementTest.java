/*
 * Tests TbLogicalCallableStatement over H2. The cases are a function call that returns its value,
 * and a failing call reported to the statement event listener with the same exception, the wrapped
 * physical statement and the pooled connection as source. A third case checks that the public
 * methods throw error -90659 after close. Each test gets its own in-memory database and pooled
 * connection, closed afterwards. call() builds the logical connection, registers a listener that
 * collects into events, and keeps the physical statement for the assertions.
 */
package com.renmeno.tibero.jdbc.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmeno.tibero.jdbc.TbCallableStatement;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TbLogicalCallableStatementTest
{
	private final List<StatementEvent> events = new ArrayList<>();
	private PooledConnection pooled;
	private TbCallableStatement physical;

	@BeforeEach
	void open()
		throws SQLException
	{
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:");
		pooled = ds.getPooledConnection();
	}

	@AfterEach
	void closePool()
		throws SQLException
	{
		pooled.close();
	}

	private TbLogicalCallableStatement call(String sql)
		throws SQLException
	{
		Connection conn = pooled.getConnection();
		TbLogicalConnection logicalConn = new TbLogicalConnection(pooled);
		logicalConn.addStatementEventListener(new StatementEventListener()
		{
			public void statementClosed(StatementEvent event)
			{
			}

			public void statementErrorOccurred(StatementEvent event)
			{
				events.add(event);
			}
		});
		physical = TbCallableStatement.wrap(conn.prepareCall(sql));
		return new TbLogicalCallableStatement(logicalConn, physical);
	}

	@Test
	void callReturnsFunctionValue()
		throws SQLException
	{
		TbLogicalCallableStatement cs = call("{? = call UPPER(?)}");
		cs.registerOutParameter(1, Types.VARCHAR);
		cs.setString(2, "abc");
		cs.execute();
		assertEquals("ABC", cs.getString(1));
		assertEquals("ABC", cs.getObject(1, String.class));
	}

	@Test
	void failingCallReachesListenerBeforeCaller()
		throws SQLException
	{
		TbLogicalCallableStatement cs = call("{? = call SQRT(?)}");
		cs.registerOutParameter(1, Types.DOUBLE);
		cs.setString(2, "x");
		SQLException e = assertThrows(SQLException.class, cs::execute);
		assertEquals(1, events.size());
		assertSame(e, events.get(0).getSQLException());
		assertSame(physical, events.get(0).getStatement());
		assertSame(pooled, events.get(0).getSource());
	}

	@Test
	void everyCallAfterCloseThrowsWithoutReachingPhysical()
		throws SQLException
	{
		TbLogicalCallableStatement cs = call("{? = call UPPER(?)}");
		cs.close();
		// a call that reached the closed physical statement would fail with H2's own code
		physical.close();
		int calls = 0;
		for(Method m : TbLogicalCallableStatement.class.getMethods())
		{
			String name = m.getName();
			// The declaring-class prefix filters out methods inherited from JDK classes such as
			// Object, and the name checks leave out close and isClosed.
			if(!m.getDeclaringClass().getName().startsWith("com.renmeno.") || name.equals("close")
				|| name.equals("isClosed"))
				continue;
			Object[] args = new Object[m.getParameterCount()];
			for(int i = 0; i < args.length; i++)
				if(m.getParameterTypes()[i].isPrimitive())
					args[i] = Array.get(Array.newInstance(m.getParameterTypes()[i], 1), 0);
			calls++;
			// Method.invoke wraps whatever the method throws in InvocationTargetException, so the
			// SQLException is its cause.
			InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> m.invoke(cs, args), m.toString());
			assertEquals(-90659, ((SQLException)e.getCause()).getErrorCode(), m.toString());
		}
		// More than 200 methods must have been tried, and the listener must have received no error
		// event from any of them.
		assertTrue(calls > 200 && events.isEmpty());
	}
}
