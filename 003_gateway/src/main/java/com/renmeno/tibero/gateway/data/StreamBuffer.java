package com.renmeno.tibero.gateway.data;

/**
 * Growable byte buffer. Data always starts at offset 0 and ends at curDataSize; writes append
 * there and grow the buffer when it is too small.
 */
public class StreamBuffer {

	private byte[] rawBytes;
	private int curDataSize;

	public StreamBuffer(int size) {
		rawBytes = new byte[size];
		curDataSize = 0;
	}

	/**
	 * Drops the data but keeps the buffer.
	 */
	public void init() {
		curDataSize = 0;
	}

	/**
	 * Drops the data and makes room for at least size bytes.
	 */
	public void init(int size) {
		if (rawBytes == null || rawBytes.length < size) {
			rawBytes = new byte[size];
		}
		curDataSize = 0;
	}

	public byte[] getRawBytes() { return rawBytes; }

	public int getCurDataSize() { return curDataSize; }

	public void setCurDataSize(int size) { curDataSize = size; }

	public void addDataSize(int size) { curDataSize += size; }

	public int getRemained() { return rawBytes.length - curDataSize; }

	/**
	 * Grows the buffer, keeping its data, so that len more bytes fit after curDataSize.
	 */
	public void makeBufferAvailable(int len) {
		if (getRemained() >= len) {
			return;
		}
		byte[] newBytes = new byte[Math.max(rawBytes.length * 2, curDataSize + len)];
		System.arraycopy(rawBytes, 0, newBytes, 0, curDataSize);
		rawBytes = newBytes;
	}

	/**
	 * Appends len copies of data.
	 */
	public void putData(int len, byte data) {
		makeBufferAvailable(len);
		for (int i = 0; i < len; i++) {
			rawBytes[curDataSize++] = data;
		}
	}

	/**
	 * Appends bytes[offset] .. bytes[offset + len - 1].
	 */
	public void copyRowData(int len, int offset, byte[] bytes) {
		makeBufferAvailable(len);
		System.arraycopy(bytes, offset, rawBytes, curDataSize, len);
		curDataSize += len;
	}

	/**
	 * Frees the buffer; init(int) makes it usable again.
	 */
	public void remove() {
		rawBytes = null;
		curDataSize = 0;
	}
}
