/*
 * Converts one column of the current result set row into the byte form of a Tibero type through
 * TbTypeConverter. getTbRawBytes picks the conversion by the Tibero type code and, for character
 * types, also by the JDBC SQL type. It uses the inherited typeConverter, charBuf, cal and
 * maxLongVarchar. A SQL NULL yields an empty array, and an unsupported type code throws
 * SQLException.
 */
package com.renmeno.tibero.gateway.cursor;

import com.renmeno.tibero.gateway.data.TbTypeConverter;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * JDBC 3.0 target DB의 result set 컬럼 값을 Tibero 타입의 바이트로 변환하는 Rset Manager.
 */
public class JDBC30RsetChunkMgr extends RSetChunkMgr {
	
	public JDBC30RsetChunkMgr(TbTypeConverter _typeConverter,
			                   int _maxLongVarchar) {
		super(_typeConverter, _maxLongVarchar);
	}

	protected byte[] getTbRawBytes(ResultSet rset, int colIdx, int sqlType, int tbType, int columnMaxSize) throws SQLException {
		byte[] data = new byte[0];
		String strData = null;

		switch (tbType) {
		case 1: { // number
			// The value is read as a string and parsed into a BigDecimal, so it never passes
			// through a double. For example, "12.50" keeps scale 2.
			String numData = rset.getString(colIdx);
			if (numData != null) {
				BigDecimal bd = new BigDecimal(numData);
				data = typeConverter.fromBigDecimal(bd);
			}
			break;
		}
		case 2: // no break;
		case 3: {
			if (sqlType == Types.LONGVARCHAR) {
				// long varchar case
				Reader reader = rset.getCharacterStream(colIdx);
				// A null reader means SQL NULL, so the empty array is returned.
				if (null == reader) {
					break;
				}

				try {
					// Reads go on until charBuf.length characters or the end of the value, since a
					// driver's reader may return less per read. The encoded bytes are then cut to
					// maxLongVarchar, e.g. 40000 bytes with a limit of 32767 keep the first 32767.
					int readChars = reader.read(charBuf);
					int n;
					while (readChars != -1 && readChars < charBuf.length
							&& (n = reader.read(charBuf, readChars, charBuf.length - readChars)) != -1) {
						readChars += n;
					}

					// An empty stream returns -1 on its first read, so an empty value yields the
					// same empty array as NULL.
					if (readChars != -1) {
						strData = new String(charBuf, 0, readChars);
						
						if (strData != null) {
							data = typeConverter.getDBEncodedBytes(strData);
							if (data.length > maxLongVarchar) {
								byte[] newData = new byte[maxLongVarchar];
								System.arraycopy(data, 0, newData, 0, maxLongVarchar);
								data = newData;
							}
						}
					}
					break;
				} catch (IOException e) {
					throw new SQLException("Cannot read LONGVARCHAR VALUE :" + e.getMessage());
				}
			}
			else {
				// other character type
				strData = rset.getString(colIdx);
				if (strData != null) {
					data = typeConverter.getDBEncodedBytes(strData);
				}
				break;
			}
		}
		case 4: { // raw
			// Raw bytes are cut to columnMaxSize; for example, 300 bytes with a limit of 255 keep
			// the first 255.
			byte[] rawData = rset.getBytes(colIdx);
			if (rawData != null) {
				if (rawData.length > columnMaxSize) {
					byte[] newData = new byte[columnMaxSize];
					System.arraycopy(rawData, 0, newData, 0, columnMaxSize);
					data = newData;
				} else {
					data = rawData;
				}
			}
			break;
		}
		case 5: { // date
			// A date is read as a Timestamp so the time of day is kept, then converted through the
			// shared calendar.
			Timestamp dateAsTs = rset.getTimestamp(colIdx);
			if (dateAsTs != null) {
				cal.setTimeInMillis(dateAsTs.getTime());
				data = typeConverter.fromDate(cal);
			}
			break;
		}

		case 6: { // time
			Time time = rset.getTime(colIdx);
			if (time != null) {
				cal.setTime(time);
				data = typeConverter.fromTime(cal, 0);
			}
			break;
		}
		case 7: { // timestamp
			Timestamp timestamp = rset.getTimestamp(colIdx);
			if (timestamp != null) {
				cal.setTimeInMillis(timestamp.getTime());
				// The nanoseconds are passed separately, since the Calendar holds only
				// milliseconds.
				data = typeConverter.fromTimestamp(cal, timestamp.getNanos());
			}
			break;
		}
		case 18: // no break;
		case 19: {
			// National types follow the character branch but encode with getDBEncodedNBytes, and
			// the long form is cut at the same maxLongVarchar limit.
			if (sqlType == Types.LONGNVARCHAR) {
				// long nvarchar case
				Reader reader = rset.getCharacterStream(colIdx);
				if (null == reader) {
					break;
				}
				
				try {
					int readChars = reader.read(charBuf);
					int n;
					while (readChars != -1 && readChars < charBuf.length
							&& (n = reader.read(charBuf, readChars, charBuf.length - readChars)) != -1) {
						readChars += n;
					}

					if (readChars != -1) {
						strData = new String(charBuf, 0, readChars);
						
						if (strData != null) {
							data = typeConverter.getDBEncodedNBytes(strData);
							if (data.length > maxLongVarchar) {
								byte[] newData = new byte[maxLongVarchar];
								System.arraycopy(data, 0, newData, 0, maxLongVarchar);
								data = newData;
							}
						}
					}
					break;
				} catch (IOException e) {
					throw new SQLException("Cannot read LONGNVARCHAR VALUE :" + e.getMessage());
				}
			}
			else {
				// other national character type
				strData = rset.getString(colIdx);
				if (strData != null) {
					data = typeConverter.getDBEncodedNBytes(strData);
				}
				break;
			}
		}
		// Any type code other than 1 to 7, 18 and 19 lands here.
		default:
		throw new SQLException("Not supported Tibero Data Type [" + tbType + "]");
		}
		return data;
	}

}
