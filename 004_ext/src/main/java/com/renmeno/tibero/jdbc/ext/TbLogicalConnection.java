package com.renmeno.tibero.jdbc.ext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * Logical connection handed out by a PooledConnection over a physical connection. It owns the
 * logical statements and tells the registered StatementEventListeners when one of them fails.
 */
public class TbLogicalConnection
{
	protected PooledConnection pooledConn;
	private final List<StatementEventListener> listeners = new ArrayList<>();

	public TbLogicalConnection(PooledConnection pooledConn)
	{
		this.pooledConn = pooledConn;
	}

	public void addStatementEventListener(StatementEventListener listener)
	{
		this.listeners.add(listener);
	}

	/**
	 * Sends statementErrorOccurred, with the pooled connection as source, to every listener.
	 */
	void notifyExceptionEvent(PreparedStatement stmt, SQLException e)
	{
		StatementEvent event = new StatementEvent(this.pooledConn, stmt, e);
		for(StatementEventListener listener : this.listeners)
			listener.statementErrorOccurred(event);
	}
}
