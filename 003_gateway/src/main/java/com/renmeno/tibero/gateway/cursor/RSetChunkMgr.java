package com.renmeno.tibero.gateway.cursor;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.data.StreamBuffer;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbColumnDesc;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * ResultSet 데이터를 클라이언트로 보내기 위해 serialize하는 class
 *
 */
public abstract class RSetChunkMgr {
    private static Logger logger = Logger.getLogger(ResultSetMgr.class);
    
	/**
	 * Chunk Size임계값. Chunk를 적절하게 유지하여 불필요한
	 * Memory 공간을 차지하지 않게 한다.
	 */
	private static final int CHUNK_THRESHOLD	= 64*GatewayConstants.KILO;
	
	/**
	 * default row directory size.
	 */
	private static final int DFLT_ROWDIR_SIZE = 64*GatewayConstants.KILO;

	/**
	 * DFLT_CHUNK_SIZE = CHUNK_THRESHOLD + more size
	 */
	private static final int DFLT_CHUNK_SIZE	= 
		CHUNK_THRESHOLD + 8*GatewayConstants.KILO; 

	/**
     * Extended block 크기
     */
    private static final int DFLT_EXBC_SIZE = 16;
    
	/**
	 * rows 개수
	 */
	private int rowCount;

	/**
	 * resultset data
	 */
	private StreamBuffer rowChunk;

	/**
	 * Buffer for row directory
	 */
	private byte[] rowDirectory;
	
	/**
	 * Row piece 별 Header Line Table Directory
	 */
	private byte[] rowPieceHeader = new byte[] { 0x2c, 0x00, 0x00 };

	/**
	 * fetch가 완료되면 1, 아니면 0.
	 */
	private int isFetchCompleted;

	/**
	 * Tibero type converter
	 */
	protected TbTypeConverter typeConverter;

	/**
	 * calendar
	 */
	protected GregorianCalendar cal;

	/**
	 * char 배열 (fetch 시마다 재생성되는 것 방지)
	 */
	protected char[] charBuf;

	/**
	 * max long varchage length in tibero
	 */
	protected int maxLongVarchar;

	/**
	 * constructor
	 * 
	 * @param typeConverter
	 * @param maxLongVarchar
	 */
	public RSetChunkMgr(TbTypeConverter typeConverter, int maxLongVarchar) {
		this.isFetchCompleted = 0;

		this.typeConverter = typeConverter;
		this.maxLongVarchar = maxLongVarchar;
		this.cal = new GregorianCalendar();

		// charBuf is sized to maxLongVarchar once, so it is not reallocated for every fetch.
		this.charBuf = new char[maxLongVarchar];
		
		// create rowDirectory & rowChunk
		rowDirectory = new byte[DFLT_ROWDIR_SIZE];
		rowChunk = new StreamBuffer(DFLT_CHUNK_SIZE);
	}

	/**
	 * Initialize rowDirectory & rowChunk
	 */
	public void initialize()
	{
	    rowChunk.init(DFLT_CHUNK_SIZE);

	    isFetchCompleted = 0;
	    rowCount = 0;
	}

	/**
	 * ResultSet 데이터를 클라이언트로 보내기 위해 serialize한다.
	 * 
	 * @param rsetMgr serialize할 result set을 가진 manager
	 * @param cliBigEndian 클라이언트가 big endian이면 true
	 * @throws SQLException
	 */
	public void serialize( ResultSetMgr rsetMgr, boolean cliBigEndian ) throws SQLException
	{
		ResultSet			rset = rsetMgr.getResultSet();
		ResultSetMetaData	rsetMeta = rset.getMetaData();
		int[]				sqlType = rsetMgr.getSqlType();
		TbColumnDesc[]		tbColumnDesc = rsetMgr.getTbColumnDesc();
		int					colCnt;
		int					tbType;
		byte[]				tbRawBytes = null;
		int					lastPos;
		int					rowDirSize = 0;

		// set lineTableDir
		colCnt = rsetMeta.getColumnCount();
		// The column count goes into bytes 1 and 2 high byte first, whatever the client's byte
		// order. For example, 300 columns gives 0x01, 0x2c. The header is set once per call and
		// reused for every row.
		rowPieceHeader[1] = (byte)(colCnt >> 8);
		rowPieceHeader[2] = (byte)colCnt;

		// write row hdr
		writeByte(rowChunk, (byte)'G');
		while (true)
		{
			// isFetchCompleted becomes 1 only when the result set is exhausted. Leaving the loop
			// at the size threshold keeps it 0, so the caller must call serialize again, after
			// initialize().
			if (rset.next() == false) {
				isFetchCompleted = 1;
				break;
			}

			// rowCount is incremented before the offset is stored, so the directory fills backward
			// from its end. Row 1 goes at DFLT_ROWDIR_SIZE-2 and row 2 at DFLT_ROWDIR_SIZE-4.
			// rowCount also carries over between calls unless initialize() resets it.
			rowCount++;

			// row directory에 row의 시작위치 저장
			if( cliBigEndian )
				GWCommon.short2bytes( (short)rowChunk.getCurDataSize(), rowDirectory, DFLT_ROWDIR_SIZE-2*rowCount, 2);
			else
				GWCommon.short2bytesR( (short)rowChunk.getCurDataSize(), rowDirectory, DFLT_ROWDIR_SIZE-2*rowCount, 2);

			/*
			 * Row pieces를 write (row를 하나의 piece로 만들어 전송한다)
			 */
			// Row piece header 작성
			writeBytes(rowChunk, rowPieceHeader);  // SL0, HLTD

			// row piece를 write
			for (int colIdx = 1; colIdx <= tbColumnDesc.length; colIdx++)
			{
				tbType = tbColumnDesc[colIdx-1].dataType;
				int columnMaxSize = tbColumnDesc[colIdx-1].maxSize;

				// get tibero byte data
				tbRawBytes = getTbRawBytes(rset, colIdx, sqlType[colIdx-1], tbType, columnMaxSize);

				// type 1 데이터는 비어 있을 때만 길이를 기록한다
				if ( ( tbType != 1 ) || ( tbRawBytes.length == 0 ) )
					writeRpLen(rowChunk, tbRawBytes.length); // SL1

				writeBytes(rowChunk, tbRawBytes);
			}

			// check chunk size
			if (rowChunk.getCurDataSize() >= CHUNK_THRESHOLD)
				break;
		}

		/*
		 * EOB block(End Of Block) write
		 */
		// 1. init
		lastPos = rowChunk.getCurDataSize();

		// 2. calculate row directory size
		rowDirSize = 2*rowCount;

		// 3. calculate EOB block padding size
		int dataLength = rowChunk.getCurDataSize() + rowDirSize + DFLT_EXBC_SIZE;
		int padLength  = GWCommon.getTBAlign64(dataLength) - dataLength;

		// 4. write EOB block padding
		writePadding(rowChunk, padLength);

		// 5. write row directory
		writeBytes(rowChunk, rowDirectory, rowDirectory.length - rowDirSize, rowDirSize);

		// 7. write row count (include function)
		if( cliBigEndian )
		{
			// Only the row count and lastPos follow the client's byte order. The reserved fields
			// are zero, so their order does not matter.
			writeShort(rowChunk, (short)rowCount, 2);
			// 8. reserved block
			writeShort(rowChunk, (short)0, 2);
	
			// 9. write last position
			writeInt(rowChunk, lastPos, 4);
		} else
		{
			writeShortR(rowChunk, (short)rowCount, 2);
			// 8. reserved block
			writeShort(rowChunk, (short)0, 2);
	
			// 9. write last position
			writeIntR(rowChunk, lastPos, 4);
		}
		

		// 10. write reserved block
		writeLong(rowChunk, 0L, 8);
	}

	public void close() throws SQLException
	{
		logger.trace("RSetChunkMgr.close()");
		// After close, the getters that use rowChunk can no longer be called.
		if( rowChunk != null )
		{
			rowChunk.remove();
			rowChunk = null;
		}
		
		rowDirectory = null;
	}

	/**
	 * write data to StreamBuffer
	 */
	private int writeByte(StreamBuffer buf, byte data) throws SQLException
	{
		buf.putData(1, data);

		return 1;
	}

	/**
	 * write data to StreamBuffer
	 */
	private int writeBytes(StreamBuffer buf, byte[] bytes) throws SQLException
	{
		return writeBytes( buf, bytes, 0, bytes.length );
	}
	
	/**
	 * write data to StreamBuffer
	 */
	private int writeBytes(StreamBuffer buf, byte[] bytes, int offset, int len)
	{
		buf.copyRowData( len, offset, bytes );

		return len;
	}

	/**
	 * write data to StreamBuffer
	 */
	private int writeShort(StreamBuffer buf, short num, int byteLen) throws SQLException
	{
		buf.makeBufferAvailable(byteLen);
		GWCommon.short2bytes(num, buf.getRawBytes(), buf.getCurDataSize(), byteLen);
		buf.addDataSize(byteLen);

		return byteLen;
	}

	/**
	 * write data to StreamBuffer
	 */
	private int writeShortR(StreamBuffer buf, short num, int byteLen) throws SQLException
	{
		buf.makeBufferAvailable(byteLen);
		GWCommon.short2bytesR(num, buf.getRawBytes(), buf.getCurDataSize(), byteLen);
		buf.addDataSize(byteLen);

		return byteLen;
	}		
	/**
	 * write data to StreamBuffer
	 */
	private int writeInt(StreamBuffer buf, int num, int byteLen) throws SQLException
	{
		buf.makeBufferAvailable(byteLen);
		GWCommon.int2bytes(num, buf.getRawBytes(), buf.getCurDataSize(), byteLen);
		buf.addDataSize(byteLen);

		return byteLen;
	}

	/**
	 * write data to StreamBuffer
	 */
	private int writeIntR(StreamBuffer buf, int num, int byteLen) throws SQLException
	{
		buf.makeBufferAvailable(byteLen);
		GWCommon.int2bytesR(num, buf.getRawBytes(), buf.getCurDataSize(), byteLen);
		buf.addDataSize(byteLen);

		return byteLen;
	}	
		
	/**
	 * write data to StreamBuffer
	 */
	private int writeLong(StreamBuffer buf, long num, int byteLen) throws SQLException
	{
		buf.makeBufferAvailable(byteLen);
		GWCommon.long2bytes(num, buf.getRawBytes(), buf.getCurDataSize(), byteLen);
		buf.addDataSize(byteLen);

		return byteLen;
	}

	/**
	 * write data to StreamBuffer
	 */
	private void writePadding(StreamBuffer buf, int len) {
		buf.putData(len, (byte) 0);
	}

	/**
	 * write data to StreamBuffer
	 */
	private void writeRpLen(StreamBuffer buf, int len) throws SQLException
	{
		// Lengths up to 250 take one byte. Longer lengths take 0xfe followed by two bytes, high
		// byte first. For example, 300 gives fe 01 2c. Only the low 16 bits are kept, so lengths
		// must stay below 65536.
		if (len <= 250)
		{
			writeByte(buf, (byte) len);
		}
		else
		{
			writeByte(buf, (byte) 0xfe);
			writeByte(buf, (byte) (0xFF & (len >> 8)));
			writeByte(buf, (byte) (0xFF & len));
		}
	}

	/**
	 * row 개수를 넘겨준다.
	 * 
	 * @return 데이터의 row개수
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * 전송해야 할 row가 남아있는지 확인한다.
	 * 
	 * @return 전송해야 할 row가 남아있으면 0, 아니면 1
	 */
	public int getIsFetchCompleted() {
		return isFetchCompleted;
	}

	/**
	 * row chunk의 size를 반환한다.
	 * 
	 * @return row chunk의 size
	 */
	public int getRowChunkSize() {
		return rowChunk.getCurDataSize();
	}

	/**
	 * row chunk를 반환한다.
	 * 
	 * @return row chunk
	 */
	public byte[] getRowChunk() {
		// The raw buffer may be larger than its content. Only the first getRowChunkSize() bytes
		// are valid.
		return rowChunk.getRawBytes();
	}

	/**
	 * ResultSet에서 tibero data type bytes, length을 가져온다.
	 * 
	 * @param rset
	 * @param colIdx
	 * @param tbType tibero datatype
	 * @throws SQLException
	 */
	protected abstract byte[] getTbRawBytes(ResultSet rset, int colIdx, int sqlType, int tbType, int columnMaxSize) throws SQLException;
}
