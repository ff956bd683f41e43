package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.data.StreamBuffer;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.SQLException;

/**
 * Reads what TbStreamDataWriter writes, from the start of a StreamBuffer's data.
 */
public class TbStreamDataReader {

	protected StreamBuffer buf;
	private TbTypeConverter typeConverter = null;
	private int offset;

	public TbStreamDataReader(StreamBuffer buf, TbTypeConverter typeConverter) {
		this.typeConverter = typeConverter;
		initialize(buf);
	}

	/**
	 * Reads buf's data from its start; the data stays as it is.
	 */
	public void initialize(StreamBuffer buf) {
		this.buf = buf;
		offset = 0;
	}

	public void reset() {
		buf = null;
		typeConverter = null;
	}

	public int readInt32() throws SQLException {
		int num = GWCommon.byte2int(buf.getRawBytes(), offset, 4);
		offset += 4;
		return num;
	}

	public int readBytes(byte[] bytes, int bytesOffset, int len) throws SQLException {
		System.arraycopy(buf.getRawBytes(), offset, bytes, bytesOffset, len);
		offset += len;
		return len;
	}

	/**
	 * len bytes in the database charset, without padding.
	 */
	public String readDBDecodedString(int len) throws SQLException {
		String str = typeConverter.getDBDecodedString(buf.getRawBytes(), offset, len);
		offset += len;
		return str;
	}

	/**
	 * len bytes in the database charset, then the padding writeLenAndDBEncodedPadString adds.
	 */
	public String readDBDecodedPadString(int len) throws SQLException {
		String str = readDBDecodedString(len);
		offset += GWCommon.getPadLength(len);
		return str;
	}

	/**
	 * A value written by writeRpcolData: returns its length header (1 or 3 bytes) and data, and
	 * skips the padding. NULL comes back as {0, 0}.
	 */
	public byte[] readRpcolData() throws SQLException {
		byte[] raw = buf.getRawBytes();
		int rpcolLen = (0xFF & raw[offset]) > 250 ? 3 : 1;
		int len = GWCommon.byte2int(raw, offset + (rpcolLen == 3 ? 1 : 0), rpcolLen == 3 ? 2 : 1);
		byte[] data = new byte[rpcolLen + Math.max(len, 1)];
		readBytes(data, 0, data.length);
		offset += GWCommon.getPadLength(data.length);
		return data;
	}
}
