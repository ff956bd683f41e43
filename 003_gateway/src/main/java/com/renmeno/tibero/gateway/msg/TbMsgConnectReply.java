/*
 * Describes one connect reply as plain public fields. set fills all thirteen at once, serialize
 * writes the header and then each field in set order, and deserialize reads the body back in that
 * same order. The size word goes out as 0 and is patched after the body is written. The patched
 * value is the whole buffered data less 16 bytes, so it is right only when the writer holds this
 * message alone.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.SQLException;

/**
 * The first message on every main connection: protocol version, charsets and the gateway's
 * product and version.
 */
public class TbMsgConnectReply extends TbMsg {

	public int protocolMajor;
	public int protocolMinor;
	public int charset;
	public int svrIsBigEndian;
	public int flag;
	public int majorVersion;
	public int minorVersion;
	public String productName;
	public String productVersion;
	public int sessId;
	public int cliXAEnabled;
	public int nCharset;
	public int reserved;

	/**
	 * Only the type is fixed here; every other field stays 0 or null until set or deserialize
	 * fills it.
	 */
	public TbMsgConnectReply() {
		msgType = 1;
		msgBodySize = 0;
	}

	public void set(int protocolMajor, int protocolMinor, int charset, int svrIsBigEndian, int flag,
			int majorVersion, int minorVersion, String productName, String productVersion, int sessId,
			int cliXAEnabled, int nCharset, int reserved) {
		this.protocolMajor = protocolMajor;
		this.protocolMinor = protocolMinor;
		this.charset = charset;
		this.svrIsBigEndian = svrIsBigEndian;
		this.flag = flag;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.productName = productName;
		this.productVersion = productVersion;
		this.sessId = sessId;
		this.cliXAEnabled = cliXAEnabled;
		this.nCharset = nCharset;
		this.reserved = reserved;
	}

	/**
	 * Every field is a 4-byte int except the two length-prefixed strings, in set(...) order.
	 */
	public void serialize(TbStreamDataWriter out) throws SQLException {
		out.writeInt(msgType, 4);
		out.writeInt(msgBodySize, 4);
		out.writeLong(tsn, 8);

		// The eleven int fields take 44 bytes, so the body size is 44 plus whatever the two string
		// fields take.
		out.writeInt(protocolMajor, 4);
		out.writeInt(protocolMinor, 4);
		out.writeInt(charset, 4);
		out.writeInt(svrIsBigEndian, 4);
		out.writeInt(flag, 4);
		out.writeInt(majorVersion, 4);
		out.writeInt(minorVersion, 4);
		out.writeLenAndDBEncodedPadString(GWCommon.getEmptyString(productName));
		out.writeLenAndDBEncodedPadString(GWCommon.getEmptyString(productVersion));
		out.writeInt(sessId, 4);
		out.writeInt(cliXAEnabled, 4);
		out.writeInt(nCharset, 4);
		out.writeInt(reserved, 4);

		// patch the body size (everything after the 16-byte header) into the header
		out.reWriteInt(4, out.getBufferedDataSize() - 16, 4);
	}

	/**
	 * Reading starts at protocolMajor; the 16-byte header is not read here.
	 */
	public void deserialize(TbStreamDataReader in) throws SQLException {
		protocolMajor = in.readInt32();
		protocolMinor = in.readInt32();
		charset = in.readInt32();
		svrIsBigEndian = in.readInt32();
		flag = in.readInt32();
		majorVersion = in.readInt32();
		minorVersion = in.readInt32();
		// Each string is a 4-byte length read first, then that many padded bytes to decode.
		productName = in.readDBDecodedPadString(in.readInt32());
		productVersion = in.readDBDecodedPadString(in.readInt32());
		sessId = in.readInt32();
		cliXAEnabled = in.readInt32();
		nCharset = in.readInt32();
		reserved = in.readInt32();
	}
}
