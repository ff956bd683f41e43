/*
 * Frames messages over a socket. readMsgHdr reads a fixed 16-byte header, takes the type and body
 * length from its first 8 bytes, and gets a matching message from TbMsgFactory. readMsgBody then
 * loads exactly that many body bytes into the shared StreamBuffer and lets the message deserialize
 * from the reader. Sending runs the other way: startWritingPacketData enters writing mode, the
 * message serializes into the buffer, and flush sends it and leaves writing mode. Reader and
 * writer share one buffer, so the bufWriting flag refuses body reads while a message is being
 * built, and msgBodySize carries the pending body length from header to body read.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.TbSQLException;
import com.renmeno.tibero.gateway.data.StreamBuffer;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbMsgFactory;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.SQLException;

public class TbStream {
	private static final int BUF_MODE_READ = 0;
	private static final int BUF_MODE_WRITE = 1;
	private Socket socket;
	private InputStream input;
	private OutputStream output;
	/**
	 * Size the StreamBuffer starts with at init; reported by getRealTDUSize and zeroed by reset.
	 */
	private int tduSize = 0;

	private int msgType;
	/**
	 * Body length from the last header. Zero or less means no body is pending, so the body readers
	 * return null and skipUnreadPacketData does nothing.
	 */
	private int msgBodySize = 0;
	private TbPacketHeader header = new TbPacketHeader();
	
	private StreamBuffer buf;

	// reader, writer는 init(Socket, int, TbTypeConverter, int)에서 buf와 TbTypeConverter로 생성된다.
	private TbStreamDataReader reader;
	private TbStreamDataWriter writer;

	/**
	 * Set by startWritingPacketData and cleared by a successful flush; checkBufferStatus uses it
	 * to refuse reads while set and writes while clear.
	 */
	private boolean bufWriting;

	protected TbStream(Socket socket, int tdu, TbTypeConverter typeConverter, int checkTimeout)
			throws SQLException, IOException {
		init(socket, tdu, typeConverter, checkTimeout);
	}

	/**
	 * Runs from close's finally block, so the reader and writer are cleared even when closing a
	 * stream throws.
	 */
	private void reset() {
		tduSize = 0;
		input = null;
		output = null;

		bufWriting = false;

		reader.reset();
		writer.reset();
	}

	public String ToString() {
		StringBuffer buf = new StringBuffer(64);
		buf.append(this.toString());
		buf.append(" socket[").append(this.socket).append("]");
		buf.append(" input[").append(this.input).append("]");
		buf.append(" output[").append(this.output).append("]");
		buf.append(" tdu[").append(this.tduSize).append("]");
		return buf.toString();
	}

	/**
	 * The buffer must be created before the reader and writer, which both bind to it. The check
	 * timeout becomes the socket read timeout, which is how a blocking header read can end in
	 * SocketTimeoutException; 0 means reads wait indefinitely.
	 */
	protected void init(Socket socket, int tdu, TbTypeConverter typeConverter, int checkTimeout) throws IOException {
		this.socket = socket;
		input = socket.getInputStream();
		output = socket.getOutputStream();
		tduSize = tdu;

		buf = new StreamBuffer(tduSize);
		reader = new TbStreamDataReader(buf, typeConverter);
		writer = new TbStreamDataWriter(buf, typeConverter);

		bufWriting = false;

		 this.socket.setSoTimeout(checkTimeout);
	}

	/**
	 * Each of input, output and socket gets its own close attempt even if an earlier one failed;
	 * when several fail, only the last IOException is reported, as -90409.
	 */
	public void close() throws SQLException {
		try {
			IOException ioe = null;

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					ioe = e;
				}

				input = null;
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					ioe = e;
				}

				output = null;
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					ioe = e;
				}

				socket = null;
			}

			if (ioe != null) {
				throw ioe;
			}
		} catch (IOException ie) {
			throw new TbSQLException(-90409, ie.getMessage());
		} finally {
			reset();
		}
	}

	public int getRealTDUSize() { return tduSize; }

	public TbPacketHeader getPacketHeader() { return header; }

	public int getMsgType() { return msgType; }

	public int getMsgBodySize() { return msgBodySize; }

	private void checkBufferStatus(int mode)
			throws SQLException {
		if (bufWriting) {
			if (mode == BUF_MODE_READ) {
				// can't read while buf is in writing mode
				throw new TbSQLException(-90404, "stream buffer status is not valid");
			}
		} else {
			if (mode == BUF_MODE_WRITE) {
				// can't write while buf is not in writing mode
				throw new TbSQLException(-90404, "stream buffer status is not valid");
			}
		}
	}

	/**
	 * A timeout is rethrown unchanged so callers can tell an idle socket from a broken one; end of
	 * stream and other I/O errors become -90405.
	 */
	public TbMsg readMsgHdr() throws SQLException, SocketTimeoutException {
		byte[] hdrBuf;
		TbMsg msg = null;

		hdrBuf = new byte[16]; // MSG header는 항상 16

		try {
			_readNBytes(hdrBuf, 0, 16);

		} catch (SocketTimeoutException ste) {

			throw ste;

		} catch (IOException ie) {

			throw new TbSQLException(-90405, ie.getMessage());
		}

		msgType = GWCommon.byte2int(hdrBuf, 0, 4); // msg type 은 앞의 4바이트
		msgBodySize = GWCommon.byte2int(hdrBuf, 4, 4); // msg body size 는 다음 4바이트

		// Header bytes 8 to 15 are read off the wire but not used here.
		msg = TbMsgFactory.createMessage(msgType);

		return msg;
	}

	/**
	 * Must follow readMsgHdr, which sets msgBodySize for this read.
	 */
	public void readMsgBody(TbMsg msg)
			throws SQLException {
		readMsgBodyFromNet();
		msg.deserialize(reader);
	}
	
	/**
	 * chunkDataSize 바이트를 네트워크에서 읽어 buf의 현재 데이터 뒤에 이어 붙인다.
	 */
	public void readChunkData(StreamBuffer buf, int chunkDataSize)
			throws SQLException {
		// Unlike the other body reads, this one fills the caller's buffer from its current data
		// size onward without growing it, so the raw array must already have room for
		// chunkDataSize more bytes.
		checkBufferStatus(BUF_MODE_READ);

		try {
			int curDataSize = buf.getCurDataSize(); // bufOffset 
			if (_readNBytes(buf.getRawBytes(), curDataSize, chunkDataSize) != chunkDataSize) {
				throw new TbSQLException(-90405, "reading packet body error");
			}
			buf.setCurDataSize(curDataSize + chunkDataSize);
			// Marks the announced body as consumed so skipUnreadPacketData won't read it again.
			msgBodySize = 0;
		} catch (IOException ie) {
			throw new TbSQLException(-90405, ie.getMessage());
		}
	}

	public void readMsgBody(TbMsg msg, int offsetToDivide, byte[] charPiece, int charPieceLen)
			throws SQLException {
		readMsgBodyFromNet(offsetToDivide, charPiece, charPieceLen);
		msg.deserialize(reader);
	}
	
	/**
	 * One full write cycle: reset the buffer and enter writing mode, serialize, then send and
	 * leave writing mode.
	 */
	public void sendMsg(TbMsg msg)
			throws SQLException {
		startWritingPacketData();
		msg.serialize(writer);
		flush();
	}

	// 실제 읽어들인 패킷의 size를 return한다
	private int _readNBytes(byte[] bytes, int offset, int len)
			throws IOException {
		int i = 0, totalRead = 0;

		while (totalRead != len) {
			i = input.read(bytes, offset + totalRead, len - totalRead);

			if (i == -1) {// EOF는 error로 빠지기 위함
				throw new IOException("End Of Stream");
			}

			totalRead += i;
		}

		return totalRead;
	}

	/**
	 * Drains a body that the header announced but nobody read, so the next readMsgHdr starts at a
	 * header boundary; read errors are swallowed and msgBodySize is left as it was.
	 */
	public void skipUnreadPacketData() {
		if (msgBodySize <= 0) {
			return;
		}

		try {
			buf.init(msgBodySize);
			_readNBytes(buf.getRawBytes() /* rawBytes */, 0, msgBodySize);
		} catch (IOException ie) {
			// Ignore
		}
	}

	public TbStreamDataReader readMsgBodyFromNet() throws SQLException {

		return this.readMsgBodyFromNet(buf);
	}

	/**
	 * Fills the given buffer but always points the stream's own reader at it, so every call
	 * returns the same shared reader object.
	 */
	public TbStreamDataReader readMsgBodyFromNet(StreamBuffer buf) throws SQLException {
		checkBufferStatus(BUF_MODE_READ);

		if (msgBodySize <= 0) {
			return null;
		}

		try {
			buf.init(msgBodySize);
			if (_readNBytes(buf.getRawBytes() /* rawBytes */, 0, msgBodySize) != msgBodySize) {
				throw new TbSQLException(-90405, "reading packet body error");
			}
			buf.setCurDataSize(msgBodySize);
			reader.initialize(buf);

			msgBodySize = 0;

			return reader;
		} catch (IOException ie) {
			throw new TbSQLException(-90405, ie.getMessage());
		}
	}

	// 메시지 body의 offsetToDivide 위치에 charPiece를 끼워 넣어 읽는다
	public TbStreamDataReader readMsgBodyFromNet(int offsetToDivide, byte[] charPiece, int charPieceLen)
			throws SQLException {
		checkBufferStatus(BUF_MODE_READ);

		if (msgBodySize <= 0) {
			return null;
		}

		try {
			buf.init(msgBodySize+charPieceLen);

			if (charPieceLen != 0) {
				int dataSize;
				// offsetToDivide 바로 앞 4바이트의 length 필드를 charPieceLen 만큼 늘리고
				// 그 뒤에 charPiece를 붙인 다음 나머지 body를 읽는다
				if (_readNBytes(buf.getRawBytes() /* rawBytes */, 0, offsetToDivide) != offsetToDivide) {
					throw new TbSQLException(-90405, "reading packet data error");
				}

				// Example: with offsetToDivide 20 and charPieceLen 3, the length at offsets 16 to
				// 19 grows by 3, charPiece fills offsets 20 to 22, and the remaining msgBodySize -
				// 20 bytes land from offset 23, for msgBodySize + 3 bytes in all. offsetToDivide
				// must be at least 4 and at most msgBodySize.
				dataSize = GWCommon.byte2int(buf.getRawBytes(), offsetToDivide - 4, 4);
				GWCommon.int2bytes(dataSize + charPieceLen, buf.getRawBytes(), offsetToDivide - 4, 4);

				System.arraycopy(charPiece, 0, buf.getRawBytes(), offsetToDivide, charPieceLen);

				if (_readNBytes(buf.getRawBytes(), offsetToDivide + charPieceLen,
						msgBodySize - offsetToDivide) != msgBodySize - offsetToDivide) {
					throw new TbSQLException(-90405, "reading packet data error");
				}
			} else {
				if (_readNBytes(buf.getRawBytes(), 0, msgBodySize) != msgBodySize) {
					throw new TbSQLException(-90405, "reading packet data error");
				}
			}

			buf.setCurDataSize(msgBodySize + charPieceLen);
			reader.initialize(buf);
			msgBodySize = 0;

			return reader;
		} catch (IOException ie) {
			throw new TbSQLException(-90405, ie.getMessage());
		}
	}

	/**
	 * Sends caller bytes straight to the socket, bypassing the buffer and the mode flag; a len of
	 * zero or less sends nothing.
	 */
	public void flush(byte[] data, int len) throws SQLException {
		try {
			if (len > 0) {
				output.write(data, 0, len);
				output.flush();
			}
		} catch (IOException e) {
			throw new TbSQLException(-90406, e.getMessage());
		}
	}

	/**
	 * Sends whatever the given writer holds, keeping writing mode set during the send and clearing
	 * it only after a successful write.
	 */
	public void flush(TbStreamDataWriter writer) throws SQLException {
		StreamBuffer buf;
		buf = writer.getStreamBuf();
		try {
			bufWriting = true;
			if (buf.getCurDataSize() > 0) {
				output.write(buf.getRawBytes(), 0, buf.getCurDataSize());
				output.flush();
			}
			bufWriting = false;
		} catch (IOException e) {
			throw new TbSQLException(-90406, e.getMessage());
		}
	}
	
	// TbStreamDataWriter writer 안에 있는 StreamBuf buf를 네트워크 전송.
	public void flush() throws SQLException {
		try {
			if (buf.getCurDataSize() > 0) {
				output.write(buf.getRawBytes(), 0, buf.getCurDataSize());
				output.flush();				
			}
			
			bufWriting = false;
		} catch (IOException e) {
			throw new TbSQLException(-90406, e.getMessage());
		}
	}

	/**
	 * writer.initialize clears the shared buffer, so any body data still in it is discarded.
	 */
	public TbStreamDataWriter startWritingPacketData() {
		bufWriting = true;
		writer.initialize(buf);
		return writer;
	}
}
