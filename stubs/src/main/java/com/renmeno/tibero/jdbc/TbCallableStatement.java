package com.renmeno.tibero.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Stand-in for the vendor JDBC driver's callable statement class, which cannot be had here.
 * wrap() lets a served driver's CallableStatement (H2's) act as one: every CallableStatement call
 * is handed on to it, and the name-based setUnicodeStream, which CallableStatement lacks, is
 * added here on top of it.
 */
public interface TbCallableStatement extends CallableStatement
{
	/**
	 * Reads length bytes of UTF-8 (the byte format JDBC gives for Unicode streams) and sets the
	 * text by name through the served statement.
	 */
	default void setUnicodeStream(String parameterName, InputStream x, int length)
		throws SQLException
	{
		try
		{
			this.setString(parameterName, new String(x.readNBytes(length), StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{
			throw new SQLException(e);
		}
	}

	static TbCallableStatement wrap(CallableStatement stmt)
	{
		InvocationHandler handler = (proxy, method, args) -> {
			if(method.getDeclaringClass() == TbCallableStatement.class)
				return InvocationHandler.invokeDefault(proxy, method, args);
			try
			{
				return method.invoke(stmt, args);
			}
			catch(InvocationTargetException e)
			{
				throw e.getCause();
			}
		};
		return (TbCallableStatement)Proxy.newProxyInstance(TbCallableStatement.class.getClassLoader(),
			new Class<?>[] {TbCallableStatement.class}, handler);
	}
}
