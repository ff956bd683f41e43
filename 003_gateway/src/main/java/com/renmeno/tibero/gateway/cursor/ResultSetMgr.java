package com.renmeno.tibero.gateway.cursor;

import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.msg.TbColumnDesc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * Select문 reply에 들어가는 값을 관리하는 클래스
 *
 */
public class ResultSetMgr {
	private static Logger logger = Logger.getLogger(ResultSetMgr.class);
	
	private ResultSet resultSet;
	private TargetTypeConverter targetTypeConverter;
	private int[] sqlType;
	private TbColumnDesc[] tbColumnDesc;
	private int maxLongVarchar;
	private int maxLongRaw;
	
	/**
	 * 생성자
	 * 
	 * @param resultSet create 시 사용할 result set
	 * @param targetTypeConverter 타겟 타입 컨버터
	 * @param maxLongVarchar	max long varchar length
	 * @param maxLongRaw	max long raw length
	 * @throws SQLException
	 */
	public ResultSetMgr(ResultSet resultSet, TargetTypeConverter targetTypeConverter, int maxLongVarchar, int maxLongRaw) throws SQLException {

		this.resultSet = resultSet;
		this.targetTypeConverter = targetTypeConverter;
		this.maxLongVarchar = maxLongVarchar;
		this.maxLongRaw = maxLongRaw;
		
		// Calling createColumnDescriptor again replaces sqlType and tbColumnDesc with new arrays.
		// Arrays returned earlier by the getters are then stale.
		createColumnDescriptor();
	}
	
	/**
	 * Column Descriptor를 생성한다.
	 * 
	 * @throws SQLException
	 */
	public void createColumnDescriptor() throws SQLException
	{
		// get ResultSetMetaData
		ResultSetMetaData rsetMeta = resultSet.getMetaData();
		int colCnt = rsetMeta.getColumnCount();

		// 컬럼별로 Descriptor 생성
		sqlType = new int[colCnt];
		tbColumnDesc = new TbColumnDesc[colCnt];
		logger.trace( "generate rset column meta. colunm count=[" + colCnt + "]" );
		StringBuffer logBuf = new StringBuffer(512);
		for (int i=0; i<colCnt; i++)
		{
			String columnName = rsetMeta.getColumnName(i+1);
			int columnType = rsetMeta.getColumnType(i+1);
			String columnTypeName = rsetMeta.getColumnTypeName(i+1);
			int columnScale = rsetMeta.getScale(i+1);
			int columnPrecision = rsetMeta.getPrecision(i+1);
			// Only columnNullable maps to 1. columnNoNulls and columnNullableUnknown both give 0.
			int columnNullable = (rsetMeta.isNullable(i+1) == ResultSetMetaData.columnNullable) ? 1 : 0;
			int columnMaxSize = rsetMeta.getColumnDisplaySize(i+1);
			
			logBuf.append("\n")
				      .append("ColumnName=").append(columnName)
				      .append("/\n  org SQLType=").append(columnType)
				      .append("/ TypeName=").append(columnTypeName)
				      .append("/ Scale=").append(columnScale)
			      .append("/ Precision=").append(columnPrecision)
			      .append("/ Nullable=").append(columnNullable)
			      .append("/ MaxSize=").append(columnMaxSize);

			tbColumnDesc[i] = new TbColumnDesc();
			sqlType[i] = columnType;
			
			// timestamp with scale 0 gets scale 1
			if (Types.TIMESTAMP == columnType)
			{
				// A TIMESTAMP with scale 0 is recorded with scale 1. Other scales pass through
				// unchanged.
				if( 0 == columnScale )
					columnScale ++;
			}
			
			
			// The cases below switch on the converted type, but newTbType is what gets stored in
			// the descriptor.
			int colTbType = targetTypeConverter.getTbType(columnType);
			int newTbType = colTbType;
			switch (colTbType)
			{
			case 1:
				// A precision of 0 reported by the driver is raised to 1.
				if(columnPrecision == 0)
					columnPrecision = 1;
				
				break;
				
			case 4:
				// Type 4 keeps its reported size up to 2000. Above that, both precision and size
				// become maxLongRaw.
				if( columnMaxSize > 2000 )
				{
					columnPrecision = maxLongRaw;
					columnMaxSize   = maxLongRaw;
				}
				
				break;

			case 11:
				columnPrecision = maxLongRaw;
				columnMaxSize   = maxLongRaw;
				// change dataType
				newTbType = 4;
				
				break;

			// Type 10 becomes 19 only for LONGNVARCHAR when the converter supports national
			// character sets. Otherwise it becomes 3. Either way the sizes are set to
			// maxLongVarchar.
			case 10:
				columnPrecision = maxLongVarchar;
				columnMaxSize   = maxLongVarchar;
				// change dataType
				if( columnType == Types.LONGNVARCHAR && targetTypeConverter.supportsNationalCharSetType() )
					newTbType = 19;
				else
					newTbType = 3;
				
				break;

			case 2:
			case 3:
			case 18:
			case 19:	// set a maximum limit of column size.
				// A display size over 65532 is capped at 65532, which keeps it within the two-byte
				// length written by writeRpLen. The missing break only falls into default, which
				// does nothing.
				if( columnMaxSize > 65532 )
					columnMaxSize = 65532;
				
			default:
				break;
			}

			//make each tibero type description
			tbColumnDesc[i].set(columnName, newTbType, 
				columnPrecision, columnScale, columnNullable, columnMaxSize);

			logBuf.append("\n  gen DBType=").append(newTbType)
				      .append("/ TypeName=").append(columnTypeName)
				      .append("/ Scale=").append(columnScale)
				      .append("/ Precision=").append(columnPrecision)
				      .append("/ Nullable=").append(columnNullable)
				      .append("/ MaxSize=").append(columnMaxSize);
		}
		
		logger.trace(logBuf.toString());
	}

	/**
	 * tibero column descriptor를 넘겨준다.
	 *
	 * @return tibero column descriptor
	 */
	public TbColumnDesc[] getTbColumnDesc() {
		return tbColumnDesc;
	}
	
	/**
	 * convert java sql Type에 대한 sqlType을 넘겨준다.
	 *
	 * @return java sql Type에 대한 sqlType
	 */
	public int[] getSqlType() {
		return sqlType;
	}
	
	/**
	 * resultSet.close() 호출
	 *
	 */
	public void close() throws SQLException {
		logger.trace( "ResultSetMgr.close()" );
		if( resultSet != null )
			resultSet.close();
	}

	/**
	 * resultSet을 넘겨준다.
	 *
	 * @return resultset
	 */
	public ResultSet getResultSet() {
		return resultSet;
	}

}
