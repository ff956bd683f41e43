/*
 * Wraps a driver callable statement in a logical statement, so that every CallableStatement call
 * the application makes goes through one guard-and-forward shape. Each method first asks the
 * inherited isClosed(). If it reports true, the method throws the TbError exception with code
 * -90659 and leaves the physical statement alone. Otherwise it casts the inherited physicalStmt
 * and calls the same-named method with the arguments unchanged. A SQLException from that call goes
 * to the inherited notifyExceptionEvent and is then rethrown. The wrapper keeps no state of its
 * own, so bindings, OUT registrations and values read back all live in the physical statement.
 */
package com.renmeno.tibero.jdbc.ext;

import com.renmeno.tibero.jdbc.TbCallableStatement;
import com.renmeno.tibero.jdbc.util.TbError;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Adds the CallableStatement surface on top of the prepared-statement wrapper it extends. It
 * declares no fields, so the closed flag, the physical statement reference and exception reporting
 * all come from the superclass.
 */
public class TbLogicalCallableStatement extends TbLogicalPreparedStatement
	implements CallableStatement
{
	/**
	 * Hands the logical connection and the driver callable statement to the superclass constructor
	 * and does nothing more. A SQLException thrown there reaches the caller, and nothing here
	 * rejects a null argument.
	 */
	public TbLogicalCallableStatement(TbLogicalConnection logicalConn, TbCallableStatement callableStmt)
		throws SQLException
	{
		super(logicalConn, callableStmt);
	}

	/**
	 * Runs the prepared call on the physical statement and passes its boolean through untouched.
	 * Under JDBC, true means the first result is a result set, and false means an update count or
	 * no result.
	 */
	public boolean execute()
		throws SQLException
	{
		// The closed check sits outside the try block, so the -90659 exception built by TbError
		// goes straight to the caller and never reaches notifyExceptionEvent. Only failures of the
		// physical call are reported.
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			// The cast does not change which implementation runs, because Java dispatches on the
			// runtime class. If physicalStmt held something other than a CallableStatement, the
			// cast would throw ClassCastException; that is unchecked, so it would pass by the
			// catch clause unreported.
			return ((CallableStatement)this.physicalStmt).execute();
		}
		catch(SQLException e)
		{
			// Reporting happens before the rethrow. The physical statement, not this wrapper, is
			// what is passed along with the exception.
			this.notifyExceptionEvent(this.physicalStmt, e);
			// Rethrowing the same exception object keeps the driver's message, SQL state and
			// vendor code intact for the caller. Nothing here wraps or translates it.
			throw e;
		}
	}

	/**
	 * Returns the physical statement's update count unchanged. A closed wrapper fails before
	 * forwarding, and a failure of the physical call is reported and rethrown as in execute.
	 */
	public int executeUpdate()
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).executeUpdate();
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Reads an OUT parameter as a java.sql.Array by its 1-based JDBC position. The index is not
	 * checked here, so an out-of-range value surfaces as the physical statement's SQLException
	 * after it is reported.
	 */
	public Array getArray(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getArray(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based twin of the positional getArray. The name is forwarded exactly as given, with no
	 * case folding or validation in the wrapper.
	 */
	public Array getArray(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getArray(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Returns the physical statement's BigDecimal. Under JDBC this is null when the OUT value was
	 * SQL NULL, so this reference type needs no wasNull follow-up.
	 */
	public BigDecimal getBigDecimal(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getBigDecimal(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Forwards the scale argument untouched, so any rounding or rejection of the scale is done by
	 * the physical statement. JDBC marks this two-argument overload as deprecated in favour of the
	 * one-argument form.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getBigDecimal(parameterIndex, scale);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-addressed BigDecimal read, with the same null result for SQL NULL as the positional
	 * form.
	 */
	public BigDecimal getBigDecimal(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getBigDecimal(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Returns the Blob object the physical statement produces. The wrapper hands it back as is,
	 * without wrapping it in a logical object of its own.
	 */
	public Blob getBlob(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getBlob(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Blob read by parameter name. An unknown name shows up as a SQLException from the physical
	 * statement, which is reported before it is rethrown.
	 */
	public Blob getBlob(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getBlob(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Under JDBC, SQL NULL reads as false for this primitive result. To tell NULL apart from a
	 * stored false, call wasNull next; it goes through this wrapper to the same physical
	 * statement.
	 */
	public boolean getBoolean(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getBoolean(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name form of getBoolean. Both forms hit the same physical statement, so a following
	 * wasNull refers to whichever getter ran last.
	 */
	public boolean getBoolean(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getBoolean(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Under JDBC, SQL NULL comes back as 0. Converting a wider numeric value into a byte, or
	 * rejecting it, is left entirely to the physical statement.
	 */
	public byte getByte(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getByte(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based getByte. Conversion and range handling belong to the physical statement, and
	 * failures are reported, then rethrown.
	 */
	public byte getByte(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getByte(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Returns the byte array produced by the physical call, which JDBC makes null for SQL NULL.
	 * This wrapper passes the reference on without copying it.
	 */
	public byte[] getBytes(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getBytes(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name getBytes. The returned array reference comes straight from the physical statement.
	 */
	public byte[] getBytes(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getBytes(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Returns the physical statement's Reader directly. Only this call is guarded by the closed
	 * check; reading from the Reader afterwards does not pass through the wrapper at all.
	 */
	public Reader getCharacterStream(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getCharacterStream(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name form of getCharacterStream. Once handed back, the Reader is outside this wrapper's
	 * closed check and exception reporting.
	 */
	public Reader getCharacterStream(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getCharacterStream(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Clob for a positional OUT parameter, passed on exactly as the physical statement produced
	 * it.
	 */
	public Clob getClob(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getClob(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Clob by parameter name. A lookup or conversion failure is reported with the physical
	 * statement and then rethrown.
	 */
	public Clob getClob(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getClob(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Date read without a Calendar, so the time zone used to build the value is whatever default
	 * the physical statement applies.
	 */
	public Date getDate(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getDate(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * The Calendar is forwarded as given. Under JDBC it supplies the time zone used to construct
	 * the Date, which matters when the stored value carries no zone.
	 */
	public Date getDate(int parameterIndex, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getDate(parameterIndex, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name Date read with no Calendar, so the physical statement's default zone handling
	 * applies.
	 */
	public Date getDate(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getDate(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name Date read. The caller's Calendar is passed through unchanged and not inspected here.
	 */
	public Date getDate(String parameterName, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getDate(parameterName, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Under JDBC, SQL NULL reads as 0.0. Follow with wasNull to tell it apart from a stored zero.
	 */
	public double getDouble(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getDouble(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based getDouble, with the same 0.0-for-NULL convention. Any numeric conversion is done
	 * by the physical statement.
	 */
	public double getDouble(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getDouble(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Float read by position. Under JDBC, SQL NULL yields 0.0f, and narrowing from a wider stored
	 * type is the physical statement's job.
	 */
	public float getFloat(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getFloat(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based getFloat; a following wasNull applies to this read.
	 */
	public float getFloat(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getFloat(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Example: if the procedure set this OUT parameter to SQL NULL, the result is 0 and wasNull
	 * then returns true. If it set 0, the result is still 0, but wasNull returns false.
	 */
	public int getInt(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getInt(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based getInt. The same 0-for-NULL rule applies, and so does the need for wasNull to
	 * tell the two cases apart.
	 */
	public int getInt(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getInt(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Long read by position. Under JDBC, SQL NULL gives 0L, so use wasNull when zero is a legal
	 * value.
	 */
	public long getLong(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getLong(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based getLong. Conversion from other numeric or character types is left to the physical
	 * statement.
	 */
	public long getLong(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getLong(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Returns the physical statement's Reader for a national-character OUT parameter. Reading it
	 * later bypasses this wrapper's checks.
	 */
	public Reader getNCharacterStream(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getNCharacterStream(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name form of getNCharacterStream. The Reader reference comes straight from the physical
	 * statement.
	 */
	public Reader getNCharacterStream(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getNCharacterStream(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * NClob for a positional OUT parameter, returned without being wrapped.
	 */
	public NClob getNClob(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getNClob(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * NClob by name. A failure is reported with the physical statement before it is rethrown.
	 */
	public NClob getNClob(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getNClob(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * National-character string read. Under JDBC it is null for SQL NULL, so no wasNull call is
	 * needed.
	 */
	public String getNString(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getNString(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based getNString, forwarded unchanged.
	 */
	public String getNString(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getNString(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * The Java type of the result is the physical statement's default mapping for the parameter's
	 * SQL type. This wrapper adds no conversion.
	 */
	public Object getObject(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getObject(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * The type map is forwarded as is. Under JDBC it maps SQL user-defined type names to Java
	 * classes for custom mapping.
	 */
	public Object getObject(int parameterIndex, Map<String, Class<?>> map)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getObject(parameterIndex, map);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name getObject using the physical statement's default type mapping.
	 */
	public Object getObject(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getObject(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name getObject with a caller-supplied type map passed through untouched.
	 */
	public Object getObject(String parameterName, Map<String, Class<?>> map)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getObject(parameterName, map);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * The physical statement converts the value to the requested class, and the result is returned
	 * with no further cast here. Under JDBC, an unsupported conversion raises SQLException, which
	 * is reported and rethrown.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getObject(parameterIndex, type);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based generic getObject. The Class argument travels unchanged to the physical
	 * statement.
	 */
	public <T> T getObject(String parameterName, Class<T> type)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getObject(parameterName, type);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Ref read by position, returned as the physical statement produced it.
	 */
	public Ref getRef(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getRef(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Ref read by name, forwarded unchanged.
	 */
	public Ref getRef(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getRef(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * RowId for a positional OUT parameter, returned without any logical wrapper around it.
	 */
	public RowId getRowId(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getRowId(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * RowId by name; failures are reported before they are rethrown.
	 */
	public RowId getRowId(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getRowId(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Under JDBC, SQL NULL gives 0 here. Use wasNull to distinguish it from a stored zero.
	 */
	public short getShort(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getShort(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based getShort. Conversion and range handling belong to the physical statement.
	 */
	public short getShort(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getShort(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * SQLXML object for a positional OUT parameter, handed back as is.
	 */
	public SQLXML getSQLXML(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getSQLXML(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * SQLXML by name, forwarded unchanged.
	 */
	public SQLXML getSQLXML(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getSQLXML(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Under JDBC the result is null for SQL NULL, so unlike the primitive getters this needs no
	 * wasNull call.
	 */
	public String getString(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getString(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based getString. The physical statement does any conversion from non-character types.
	 */
	public String getString(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getString(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Time read without a Calendar, so the physical statement's default zone handling applies.
	 */
	public Time getTime(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getTime(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Time read with a caller-supplied Calendar, which is forwarded to set the zone used to
	 * construct the value.
	 */
	public Time getTime(int parameterIndex, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getTime(parameterIndex, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name Time read using default zone handling.
	 */
	public Time getTime(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getTime(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name Time read with the caller's Calendar passed through.
	 */
	public Time getTime(String parameterName, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getTime(parameterName, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Timestamp read without a Calendar. Fractional seconds and zone handling are entirely the
	 * physical statement's.
	 */
	public Timestamp getTimestamp(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getTimestamp(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Timestamp read with a Calendar that is forwarded unchanged to control zone conversion.
	 */
	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getTimestamp(parameterIndex, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name Timestamp read with default zone handling.
	 */
	public Timestamp getTimestamp(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getTimestamp(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name Timestamp read with a caller-supplied Calendar.
	 */
	public Timestamp getTimestamp(String parameterName, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getTimestamp(parameterName, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Under JDBC, a value that is not a valid URL raises SQLException, which is reported with the
	 * physical statement and then rethrown here.
	 */
	public URL getURL(int parameterIndex)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getURL(parameterIndex);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based getURL, forwarded unchanged.
	 */
	public URL getURL(String parameterName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).getURL(parameterName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Records the java.sql.Types code for a positional OUT parameter on the physical statement.
	 * The wrapper keeps no copy, so the registration exists only there, and under JDBC it must
	 * precede execute.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).registerOutParameter(parameterIndex, sqlType);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Scale variant, used under JDBC for NUMERIC and DECIMAL outputs. For example, registering
	 * with scale 2 asks for values with two digits after the point, such as 12.34.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).registerOutParameter(parameterIndex, sqlType, scale);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Type-name variant for user-defined, REF or array OUT parameters. The name string is
	 * forwarded exactly as given.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).registerOutParameter(parameterIndex, sqlType, typeName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Registers an OUT parameter by name on the physical statement. Mixing name-based and
	 * position-based calls on one statement is left for the physical statement to accept or
	 * reject.
	 */
	public void registerOutParameter(String parameterName, int sqlType)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).registerOutParameter(parameterName, sqlType);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name registration with a scale for NUMERIC or DECIMAL results, passed through unchanged.
	 */
	public void registerOutParameter(String parameterName, int sqlType, int scale)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).registerOutParameter(parameterName, sqlType, scale);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * By-name registration with a user-defined type name, forwarded as is.
	 */
	public void registerOutParameter(String parameterName, int sqlType, String typeName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).registerOutParameter(parameterName, sqlType, typeName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds an InputStream with no length. The wrapper neither reads nor closes the stream, so the
	 * physical statement decides when it is consumed.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setAsciiStream(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * The int length selects the physical statement's int overload. Java picks the overload from
	 * the static parameter type, so the value is not widened into the long form.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setAsciiStream(parameterIndex, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Long-length form. The length is forwarded untouched, and a value past what the physical
	 * statement supports is left for it to reject.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setAsciiStream(parameterIndex, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based ASCII stream binding with no length. The stream is passed on unread.
	 */
	public void setAsciiStream(String parameterName, InputStream x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setAsciiStream(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based ASCII stream with an int length, which reaches the physical int overload.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setAsciiStream(parameterName, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based ASCII stream with a long length, forwarded unchanged.
	 */
	public void setAsciiStream(String parameterName, InputStream x, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setAsciiStream(parameterName, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a BigDecimal by position. Under JDBC, passing null is allowed and binds SQL NULL,
	 * subject to the physical statement.
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBigDecimal(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based BigDecimal binding; the value reference is handed over unchanged.
	 */
	public void setBigDecimal(String parameterName, BigDecimal x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBigDecimal(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binary stream with no length. The wrapper neither reads nor closes the InputStream.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBinaryStream(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Int-length binary stream, dispatched to the physical statement's int overload.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBinaryStream(parameterIndex, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Long-length binary stream, with the length forwarded untouched.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBinaryStream(parameterIndex, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based binary stream with no length.
	 */
	public void setBinaryStream(String parameterName, InputStream x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBinaryStream(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based binary stream with an int length.
	 */
	public void setBinaryStream(String parameterName, InputStream x, int length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBinaryStream(parameterName, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based binary stream with a long length.
	 */
	public void setBinaryStream(String parameterName, InputStream x, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBinaryStream(parameterName, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds an existing Blob object. The wrapper does not check where the Blob came from before
	 * handing it on.
	 */
	public void setBlob(int parameterIndex, Blob x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBlob(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Blob from an InputStream with no length. The physical statement reads the stream; this
	 * wrapper does not.
	 */
	public void setBlob(int parameterIndex, InputStream x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBlob(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Blob from an InputStream plus a long length. Under JDBC, a stream whose byte count does not
	 * match the length leads to a SQLException from the driver.
	 */
	public void setBlob(int parameterIndex, InputStream x, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBlob(parameterIndex, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Blob binding from a Blob object.
	 */
	public void setBlob(String parameterName, Blob x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBlob(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Blob binding from an unread InputStream.
	 */
	public void setBlob(String parameterName, InputStream x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBlob(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Blob binding from an InputStream with a long length.
	 */
	public void setBlob(String parameterName, InputStream x, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBlob(parameterName, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a boolean by position. How it is stored in the database column type is up to the
	 * physical statement.
	 */
	public void setBoolean(int parameterIndex, boolean x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBoolean(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based boolean binding, forwarded unchanged.
	 */
	public void setBoolean(String parameterName, boolean x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBoolean(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a byte by position, passed to the physical statement as is.
	 */
	public void setByte(int parameterIndex, byte x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setByte(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based byte binding.
	 */
	public void setByte(String parameterName, byte x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setByte(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * The array reference is handed to the physical statement; this wrapper makes no copy of it.
	 */
	public void setBytes(int parameterIndex, byte[] x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBytes(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based byte array binding, with the reference passed through.
	 */
	public void setBytes(String parameterName, byte[] x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setBytes(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Character stream with no length. The Reader is neither read nor closed by this wrapper.
	 */
	public void setCharacterStream(int parameterIndex, Reader reader)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setCharacterStream(parameterIndex, reader);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Int-length Reader binding, which reaches the physical int overload.
	 */
	public void setCharacterStream(int parameterIndex, Reader reader, int length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setCharacterStream(parameterIndex, reader, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Long-length Reader binding, with the length forwarded untouched.
	 */
	public void setCharacterStream(int parameterIndex, Reader reader, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setCharacterStream(parameterIndex, reader, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based character stream with no length.
	 */
	public void setCharacterStream(String parameterName, Reader reader)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setCharacterStream(parameterName, reader);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based character stream with an int length.
	 */
	public void setCharacterStream(String parameterName, Reader reader, int length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setCharacterStream(parameterName, reader, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based character stream with a long length.
	 */
	public void setCharacterStream(String parameterName, Reader reader, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setCharacterStream(parameterName, reader, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds an existing Clob object by position.
	 */
	public void setClob(int parameterIndex, Clob x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setClob(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Clob from a Reader with no length. The physical statement consumes the Reader.
	 */
	public void setClob(int parameterIndex, Reader reader)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setClob(parameterIndex, reader);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Clob from a Reader plus a long length. Under JDBC, a length mismatch results in a
	 * SQLException from the driver.
	 */
	public void setClob(int parameterIndex, Reader reader, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setClob(parameterIndex, reader, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Clob binding from a Clob object.
	 */
	public void setClob(String parameterName, Clob x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setClob(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Clob binding from a Reader.
	 */
	public void setClob(String parameterName, Reader reader)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setClob(parameterName, reader);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Clob binding from a Reader with a long length.
	 */
	public void setClob(String parameterName, Reader reader, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setClob(parameterName, reader, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a Date with the physical statement's default zone handling.
	 */
	public void setDate(int parameterIndex, Date x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setDate(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a Date. The Calendar is forwarded so the physical statement can apply its time zone
	 * under JDBC.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setDate(parameterIndex, x, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Date binding without a Calendar.
	 */
	public void setDate(String parameterName, Date x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setDate(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Date binding with the caller's Calendar.
	 */
	public void setDate(String parameterName, Date x, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setDate(parameterName, x, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a double by position. NaN and infinities are handled, or rejected, by the physical
	 * statement.
	 */
	public void setDouble(int parameterIndex, double x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setDouble(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based double binding.
	 */
	public void setDouble(String parameterName, double x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setDouble(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a float by position, passed to the physical statement as is.
	 */
	public void setFloat(int parameterIndex, float x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setFloat(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based float binding.
	 */
	public void setFloat(String parameterName, float x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setFloat(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds an int by position; IN/OUT parameters also need registerOutParameter before execute.
	 */
	public void setInt(int parameterIndex, int x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setInt(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based int binding.
	 */
	public void setInt(String parameterName, int x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setInt(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a long by position.
	 */
	public void setLong(int parameterIndex, long x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setLong(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based long binding.
	 */
	public void setLong(String parameterName, long x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setLong(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * National-character Reader with no length, passed on unread.
	 */
	public void setNCharacterStream(int parameterIndex, Reader reader)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNCharacterStream(parameterIndex, reader);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * National-character Reader with a long length forwarded unchanged.
	 */
	public void setNCharacterStream(int parameterIndex, Reader reader, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNCharacterStream(parameterIndex, reader, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based national-character stream with no length.
	 */
	public void setNCharacterStream(String parameterName, Reader reader)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNCharacterStream(parameterName, reader);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based national-character stream with a long length.
	 */
	public void setNCharacterStream(String parameterName, Reader reader, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNCharacterStream(parameterName, reader, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds an existing NClob object by position.
	 */
	public void setNClob(int parameterIndex, NClob x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNClob(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * NClob from a Reader with no length.
	 */
	public void setNClob(int parameterIndex, Reader reader)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNClob(parameterIndex, reader);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * NClob from a Reader with a long length.
	 */
	public void setNClob(int parameterIndex, Reader reader, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNClob(parameterIndex, reader, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based NClob binding from an NClob object.
	 */
	public void setNClob(String parameterName, NClob x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNClob(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based NClob binding from a Reader.
	 */
	public void setNClob(String parameterName, Reader reader)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNClob(parameterName, reader);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based NClob binding from a Reader with a long length.
	 */
	public void setNClob(String parameterName, Reader reader, long length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNClob(parameterName, reader, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a national-character string by position.
	 */
	public void setNString(int parameterIndex, String value)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNString(parameterIndex, value);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based NString binding.
	 */
	public void setNString(String parameterName, String value)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNString(parameterName, value);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds SQL NULL. Here sqlType is a java.sql.Types code, passed through so the physical
	 * statement knows the intended column type.
	 */
	public void setNull(int parameterIndex, int sqlType)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNull(parameterIndex, sqlType);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * SQL NULL for a user-defined or REF parameter. The type name is forwarded with the Types
	 * code.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNull(parameterIndex, sqlType, typeName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based SQL NULL binding with a Types code.
	 */
	public void setNull(String parameterName, int sqlType)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNull(parameterName, sqlType);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based SQL NULL binding with a Types code and a type name.
	 */
	public void setNull(String parameterName, int sqlType, String typeName)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setNull(parameterName, sqlType, typeName);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds an Object and lets the physical statement choose the SQL type from the object's Java
	 * class.
	 */
	public void setObject(int parameterIndex, Object x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setObject(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds an Object converted to the given java.sql.Types code. The conversion is done by the
	 * physical statement.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setObject(parameterIndex, x, targetSqlType);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Under JDBC, scale only applies to DECIMAL and NUMERIC targets and to certain stream lengths.
	 * Here it is passed through untouched.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setObject(parameterIndex, x, targetSqlType, scale);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based setObject with the SQL type inferred from the Java class.
	 */
	public void setObject(String parameterName, Object x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setObject(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based setObject with an explicit target type code.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setObject(parameterName, x, targetSqlType);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based setObject with a target type code and a scale.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setObject(parameterName, x, targetSqlType, scale);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a Ref by position, handed over unchanged.
	 */
	public void setRef(int parameterIndex, Ref x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setRef(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a RowId by position.
	 */
	public void setRowId(int parameterIndex, RowId x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setRowId(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based RowId binding.
	 */
	public void setRowId(String parameterName, RowId x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setRowId(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a short by position.
	 */
	public void setShort(int parameterIndex, short x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setShort(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based short binding.
	 */
	public void setShort(String parameterName, short x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setShort(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds an SQLXML object by position.
	 */
	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setSQLXML(parameterIndex, xmlObject);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based SQLXML binding.
	 */
	public void setSQLXML(String parameterName, SQLXML xmlObject)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setSQLXML(parameterName, xmlObject);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a String by position. Under JDBC, null binds SQL NULL, subject to the physical
	 * statement.
	 */
	public void setString(int parameterIndex, String x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setString(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based String binding.
	 */
	public void setString(String parameterName, String x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setString(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a Time with default zone handling.
	 */
	public void setTime(int parameterIndex, Time x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setTime(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a Time, with the Calendar forwarded to set the zone used.
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setTime(parameterIndex, x, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Time binding without a Calendar.
	 */
	public void setTime(String parameterName, Time x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setTime(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Time binding with the caller's Calendar.
	 */
	public void setTime(String parameterName, Time x, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setTime(parameterName, x, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a Timestamp with default zone handling.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setTimestamp(parameterIndex, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a Timestamp, with the Calendar forwarded for zone conversion.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setTimestamp(parameterIndex, x, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Timestamp binding without a Calendar.
	 */
	public void setTimestamp(String parameterName, Timestamp x)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setTimestamp(parameterName, x);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based Timestamp binding with the caller's Calendar.
	 */
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setTimestamp(parameterName, x, cal);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * PreparedStatement's deprecated method, reached through the CallableStatement cast. Under
	 * JDBC, length is a byte count of the stream.
	 */
	@Deprecated
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setUnicodeStream(parameterIndex, x, length);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Unlike every other method in this class, this one casts to the driver class rather than to
	 * CallableStatement. A physicalStmt that is a CallableStatement but not a TbCallableStatement
	 * would therefore throw ClassCastException, which the catch clause does not handle.
	 */
	@Deprecated
	public void setUnicodeStream(String parameterName, InputStream x, int length)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			// not part of CallableStatement, so the driver's own class is needed
			((TbCallableStatement)this.physicalStmt).setUnicodeStream(parameterName, x, length);
		}
		catch(SQLException e)
		{
			// Reports with the same physicalStmt reference that the cast above used.
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Binds a URL by position, with the object handed over unchanged.
	 */
	public void setURL(int parameterIndex, URL url)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setURL(parameterIndex, url);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Name-based URL binding.
	 */
	public void setURL(String parameterName, URL url)
		throws SQLException
	{
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			((CallableStatement)this.physicalStmt).setURL(parameterName, url);
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}

	/**
	 * Answers for the last OUT parameter read on the physical statement. Every getter here
	 * forwards to that same object, so reads through this wrapper and direct reads share one
	 * notion of the last value read.
	 */
	public boolean wasNull()
		throws SQLException
	{
		// The closed check comes first here too, so wasNull throws after close even if a value was
		// read earlier.
		if(this.isClosed())
			throw TbError.newSQLException(-90659);
		try
		{
			return ((CallableStatement)this.physicalStmt).wasNull();
		}
		catch(SQLException e)
		{
			this.notifyExceptionEvent(this.physicalStmt, e);
			throw e;
		}
	}
}
