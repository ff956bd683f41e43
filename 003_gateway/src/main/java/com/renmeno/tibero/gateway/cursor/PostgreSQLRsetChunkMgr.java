package com.renmeno.tibero.gateway.cursor;

import com.renmeno.tibero.gateway.data.TbTypeConverter;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * PostgreSQL 데이터를 클라이언트로 보내기 위해 serialize하는 class
 *
 */
public class PostgreSQLRsetChunkMgr extends JDBC30RsetChunkMgr {
	public PostgreSQLRsetChunkMgr(TbTypeConverter typeConverter, int maxLongVarchar) {
		super(typeConverter, maxLongVarchar);
	}

	/**
	 * ResultSet에서 tibero data type byte array를 가져온다.
	 * PostgreSQL에만 예외적으로 존재하는 type처리 (e.g., money)
	 * 
	 * @param rset
	 * @param colIdx
	 * @param sqlType
	 * @param tbType
	 * @param columnMaxSize
	 * @return
	 * @throws SQLException
	 */
	protected byte[] getTbRawBytes(ResultSet rset, int colIdx, int sqlType, int tbType, int columnMaxSize) throws SQLException
	{
		byte[]			data = new byte[0];
		BigDecimal	bd;
		String			numData;
		
		switch (tbType) {
			case 1 :
				String typeName = rset.getMetaData().getColumnTypeName(colIdx); 
				// Only a column whose type name is "money", compared ignoring case, is read through
				// the driver's BigDecimal. Every other type 1 column is parsed from its string form.
				if( typeName.equalsIgnoreCase("money") )	// money column is read as BigDecimal
				{
					bd = rset.getBigDecimal(colIdx);
					if(bd != null)
						data = typeConverter.fromBigDecimal(bd);
				}
				else
				{
					// A SQL NULL leaves data as the empty array, and serialize then writes a zero
					// length for it.
					numData = rset.getString(colIdx);
					if(numData != null)
					{
						bd = new BigDecimal(numData);
						data = typeConverter.fromBigDecimal(bd);
					}
				}
				break;
			default :
				// All types other than 1 use the parent's conversion unchanged.
				data = super.getTbRawBytes(rset, colIdx, sqlType, tbType, columnMaxSize);
				break;
		}
		
		return data;
	}
}
