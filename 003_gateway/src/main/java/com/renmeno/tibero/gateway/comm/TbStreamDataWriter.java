/*
 * Appends protocol fields to a StreamBuffer: integers of a chosen byte width, raw bytes,
 * DB-encoded strings and converted char arrays, advancing the buffer's data size after each write.
 * Padded variants follow the data with zero bytes whose count GWCommon.getPadLength derives from
 * the field length, and each method returns the total bytes it added so callers can track offsets.
 * The reWrite methods patch a value at an earlier offset, such as a length written before its
 * contents were known. String and char methods call the TbTypeConverter, so a writer built with
 * the one-argument constructor can't use them.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.data.StreamBuffer;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.SQLException;

public class TbStreamDataWriter {

	protected StreamBuffer buf ;
	private TbTypeConverter typeConverter = null;

	public TbStreamDataWriter(StreamBuffer buf, TbTypeConverter typeConverter) {
		this.typeConverter = typeConverter;
		initialize(buf);
	}
	
	public TbStreamDataWriter(StreamBuffer buf) {
		this(buf, null);
	}
	
	/**
	 * Clears the buffer before adopting it, so earlier contents are discarded; TbStream calls this
	 * at the start of every outgoing message.
	 */
	public void initialize(StreamBuffer buf) { 
		buf.init();
		this.buf = buf;
	}
	
	/**
	 * Releases the buffer and drops the converter; since only the constructor sets a converter,
	 * the string and char methods can't be used after this.
	 */
	public void reset() {
		if (buf != null) {
			buf.remove();
			buf = null;
		}

		typeConverter = null;
	}
	
	public int getBufferedDataSize() {
		if (buf != null) {
			return buf.getCurDataSize();
		}		
		
		return 0;
	}
	
	public StreamBuffer getStreamBuf() {
		return buf;
	}

	/**
	 * Reserves byteLen bytes, encodes num at the current end through GWCommon.int2bytes, then
	 * advances the data size by byteLen.
	 */
	public int writeInt(int num, int byteLen) throws SQLException {

		buf.makeBufferAvailable(byteLen);

		GWCommon.int2bytes(num, buf.getRawBytes(), buf.getCurDataSize(), byteLen);

		buf.addDataSize(byteLen);

		return byteLen;
	}
	
	/**
	 * Overwrites in place without growing the buffer or moving the data size, so bufOffset +
	 * byteLen must lie within data already written.
	 */
	public int reWriteInt(int bufOffset, int newVal, int byteLen) throws SQLException {
		GWCommon.int2bytes(newVal, buf.getRawBytes(), bufOffset, byteLen);
		return byteLen;
	}
	
	public int writeLong(long num, int byteLen) throws SQLException {
		
		buf.makeBufferAvailable(byteLen);
		
		GWCommon.long2bytes(num, buf.getRawBytes(), buf.getCurDataSize(), byteLen);

		buf.addDataSize(byteLen);

		return byteLen;
	}
	
	public int reWriteLong(int bufOffset, long newVal, int byteLen) throws SQLException {
		GWCommon.long2bytes(newVal, buf.getRawBytes(), bufOffset, byteLen);
		return byteLen;
	}
	
	public int writeBytes(byte[] bytes) throws SQLException {
		return writeBytes(bytes, 0, bytes.length);
	}

	/**
	 * Growth and data-size bookkeeping are left to copyRowData; the return value is simply len.
	 */
	public int writeBytes(byte[] bytes, int offset, int len) {

		buf.copyRowData(len, offset, bytes);

		return len;
	}

	public int writePadBytes(byte[] bytes) throws SQLException {
		return writePadBytes(bytes, 0, bytes.length);
	}
	
	/**
	 * Pads over the combined length of prefix and data, so the pair ends on a single padded
	 * boundary.
	 */
	public int writePadBytes(byte[] col, int rpcolLen, byte[] dataValue, int dataLen) throws SQLException {
		writeBytes(col, 0, rpcolLen);
		writeBytes(dataValue, 0, dataLen);
		
		int padLen = writePadding(rpcolLen + dataLen);
		
		return rpcolLen + dataLen + padLen;			
	}

	public int writePadBytes(byte[] bytes, int offset, int len) {

		writeBytes(bytes, offset, len);

		int padLen = writePadding(len);

		return len + padLen;
	}

	/**
	 * Layout is a 4-byte length, the encoded bytes, then padding counted over the bytes alone; a
	 * string encoding to 5 bytes returns 4 + 5 + the pad for 5.
	 */
	public int writeLenAndDBEncodedPadString(String str) 
		throws SQLException 
	{
		byte[] bytes = typeConverter.getDBEncodedBytes(str);	
		int len = bytes.length;
		
		writeInt(len, 4);
		buf.copyRowData(len, 0, bytes);

		int padLen = writePadding(len);

		return len + padLen + 4; // 4 byte len.
	}

	public int writeDBEncodedString(String str)
		throws SQLException
	{
		byte[] bytes = typeConverter.getDBEncodedBytes(str);
		int len = bytes.length;
		
		buf.copyRowData(len, 0, bytes);
		
		return len;
	}
	
	/**
	 *	buf.getCurDataSize() 오프셋의 바이트로 char[] charArray[bufOffset] ~ charArray[bufOffset + numChar - 1]를 변환해서 쓴다.
	 */
	public int writeCharsToBytes(char[] charArray, long bufOffset, long numChar) throws SQLException {

		int byteLen = 0;

		// Reserves the worst case, since the encoded size is known only after conversion; the
		// converter's returned byte count, not maxLen, advances the buffer.
		int maxLen = typeConverter.getMaxBytesPerChar() * (int)numChar; /* max bytes */

		buf.makeBufferAvailable(maxLen);
		
		byteLen = typeConverter.charsToBytes(charArray, (int)bufOffset, (int)numChar, buf.getRawBytes() /* rawBytes */,
				buf.getCurDataSize(), buf.getRemained());
		
		buf.addDataSize(byteLen);

		return byteLen;
	}
	
	/**
	 *	buf.getCurDataSize() 오프셋의 바이트로 char[] charArray[bufOffset] ~ charArray[bufOffset + numChar - 1]를 변환해서 쓴다.
	 * 	padding을 한다.
	 */
	public int writeCharsToPadBytes(char[] charArray, long bufOffset, long numChar) throws SQLException {

		int writeLen = writeCharsToBytes(charArray, bufOffset, numChar);
		int padLen = writePadding(writeLen);

		return writeLen + padLen;
	}

	/**
	 *	buf.getCurDataSize() 오프셋의 바이트로 char[] charArray[bufOffset] ~ charArray[bufOffset + numChar - 1]를 변환해서 쓴다.
	 */
	public int writeCharsToFixedBytes(char[] charArray, long bufOffset, long numChar) throws SQLException {

		int byteLen = 0;

		// Same reserve-then-convert pattern as writeCharsToBytes, sized by the UCS2 maximum bytes
		// per char.
		int maxLen = typeConverter.getUCS2MaxBytesPerChar() * (int)numChar; /* max bytes */

		buf.makeBufferAvailable(maxLen);

		byteLen = typeConverter.charsToFixedBytes(charArray, (int)bufOffset, (int)numChar, buf.getRawBytes() /* rawBytes */,
				buf.getCurDataSize(), buf.getRemained());

		buf.addDataSize(byteLen);

		return byteLen;
	}
	
	/**
	 *	buf.getCurDataSize() 오프셋의 바이트로 char[] charArray[bufOffset] ~ charArray[bufOffset + numChar - 1]를 변환해서 쓴다.
	 * 	padding을 한다.
	 */
	public int writeCharsToPadFixedBytes(char[] charArray, long bufOffset, long numChar) throws SQLException {

		int writeLen = writeCharsToFixedBytes(charArray, bufOffset, numChar);
		int padLen = writePadding(writeLen);

		return writeLen + padLen;
	}

	/**
	 *	buf.getCurDataSize() 오프셋에 길이를 쓰고, 이어서 char[] charArray[bufOffset] ~ charArray[bufOffset + numChar - 1]를 변환해서 쓴다.
	 * 	padding을 한다.
	 */
	public int writeLenAndCharsToPadFixedBytes(char[] charArray, long bufOffset, long numChar) throws SQLException {

		// The length field holds numChar times the UCS2 maximum, not the byte count
		// charsToFixedBytes returns, so the two match only when every char takes the maximum
		// width.
		writeInt((int)numChar * typeConverter.getUCS2MaxBytesPerChar()/* UCS2 */, 4 /* length column */);
		int writeLen = writeCharsToFixedBytes(charArray, bufOffset, numChar);
		int padLen = writePadding(writeLen);

		return 4 + writeLen + padLen;
	}
	
	/**
	 * The pad count depends on len, the bytes of the field just written, not on the absolute
	 * buffer offset.
	 */
	protected int writePadding(int len) {
		int padLen = GWCommon.getPadLength(len);
		
		// padding은 0x00 으로 채운다.
		putPadding(padLen);

		return padLen;
	}
	
	public int putPadding(int paddingLen) {
		buf.putData(paddingLen, (byte)0);
		return paddingLen;
	}
	
	public void setCurDataSize(int dataSize) {
		buf.setCurDataSize(dataSize);
	}
	
	/**
	 * Lengths up to 250 fit in one prefix byte; longer ones take 0xFE and then the length in two
	 * bytes, high byte first, keeping only its low 16 bits, so len 300 gives FE 01 2C. Zero length
	 * writes prefix 00 plus one 00 data byte, so an empty value still takes two bytes before
	 * padding.
	 */
	public int writeRpcolData(byte[] data, int len) throws SQLException {
		byte[] col = new byte[3];
		int rpcolLen;

		if (len <= 250) {
			col[0] = (byte) len;
			rpcolLen = 1;
		} else {
			col[0] = (byte) 0xFE;
			col[1] = (byte) (0xFF & (len >> 8));
			col[2] = (byte) (0xFF & (len));
			rpcolLen = 3;
		}

		if (len != 0) {
			return writePadBytes(col, rpcolLen, data, len);
		} else { // len이 0이면 0x00 한 바이트를 데이터로 쓴다
			byte[] nullData = new byte[1];

			nullData[0] = 0x00;
			return writePadBytes(col, rpcolLen, nullData, 1);
		}
	}
}
