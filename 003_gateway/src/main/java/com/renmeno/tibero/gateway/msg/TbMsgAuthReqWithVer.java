/*
 * Builds, encodes and decodes an authentication request carrying a protocol version, three login
 * strings, two counted lists of client-info and NLS parameters, and a trailing gateway flag.
 * Callers fill the fields through set or directly, then serialize writes a 16-byte header and the
 * body, while deserialize reads the same body fields in the same order, so the two methods must
 * change together. equals compares every field and both lists element by element, and toString
 * renders them for logs with the password masked.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TbMsgAuthReqWithVer extends TbMsg {

	/**
	 * Public fields filled by set or deserialize; serialize reads whatever they hold at call time.
	 */
	public int protocolMajor;
	public int protocolMinor;
	public int flags;
	public String username;
	public String dbname;
	public String passwd;
	/**
	 * Written ahead of the client-info entries; serialize loops up to this count rather than the
	 * array length, so it must not exceed clntInfoData.length.
	 */
	public int clntInfoDataArrayCnt;
	public TbClntInfoParam[] clntInfoData;
	public int nlsDataArrayCnt;
	public TbNlsParam[] nlsData;
	public int gwFlag;

	/**
	 * msgBodySize starts at zero as a placeholder that serialize patches once the body length is
	 * known.
	 */
	public TbMsgAuthReqWithVer() {
		msgType = 137;
		msgBodySize = 0;
	}

	/**
	 * Only references are stored, so the caller's arrays are the ones serialize later walks.
	 */
	public void set(int protocolMajor, int protocolMinor, int flags, String username, String dbname, String passwd, int clntInfoDataArrayCnt, TbClntInfoParam[] clntInfoData, int nlsDataArrayCnt, TbNlsParam[] nlsData, int gwFlag) {
		this.protocolMajor = protocolMajor;
		this.protocolMinor = protocolMinor;
		this.flags = flags;
		this.username = username;
		this.dbname = dbname;
		this.passwd = passwd;
		this.clntInfoDataArrayCnt = clntInfoDataArrayCnt;
		this.clntInfoData = clntInfoData;
		this.nlsDataArrayCnt = nlsDataArrayCnt;
		this.nlsData = nlsData;
		this.gwFlag = gwFlag;
	}

	/**
	 * The message must begin at offset 0 of the writer's buffer, because the body size is patched
	 * at offset 4 and computed from the total buffered size. Example: three empty strings, no list
	 * entries and the six 4-byte ints give a body of 24 bytes plus whatever the three string
	 * encodings take.
	 */
	public void serialize(TbStreamDataWriter outBufWriter) throws SQLException {
		outBufWriter.writeInt(msgType, 4);
		outBufWriter.writeInt(msgBodySize, 4);
		outBufWriter.writeLong(tsn, 8);

		outBufWriter.writeInt(protocolMajor, 4);
		outBufWriter.writeInt(protocolMinor, 4);
		outBufWriter.writeInt(flags, 4);

		// A null string is sent exactly like an empty one, so the receiver cannot tell the two
		// apart.
		if (username != null) {
			outBufWriter.writeLenAndDBEncodedPadString(username);
		} else {
			outBufWriter.writeLenAndDBEncodedPadString("");
		}

		if (dbname != null) {
			outBufWriter.writeLenAndDBEncodedPadString(dbname);
		} else {
			outBufWriter.writeLenAndDBEncodedPadString("");
		}

		if (passwd != null) {
			outBufWriter.writeLenAndDBEncodedPadString(passwd);
		} else {
			outBufWriter.writeLenAndDBEncodedPadString("");
		}

		// The count is written even when the array is null, and then no entries follow it.
		outBufWriter.writeInt(clntInfoDataArrayCnt, 4);
		if (clntInfoData != null) {
			for (int i = 0; i < clntInfoDataArrayCnt; i++) {
				clntInfoData[i].serialize(outBufWriter);
			}
		}

		outBufWriter.writeInt(nlsDataArrayCnt, 4);
		if (nlsData != null) {
			for (int i = 0; i < nlsDataArrayCnt; i++) {
				nlsData[i].serialize(outBufWriter);
			}
		}

		// Last field on the wire; deserialize reads it only after both lists, so any field added
		// in between shifts it on both sides.
		outBufWriter.writeInt(gwFlag, 4);

		// patch the body size field: total written minus the 16-byte header
		outBufWriter.reWriteInt(4, outBufWriter.getBufferedDataSize() - 16, 4);
	}

	/**
	 * Reads the body only, so the caller must already have consumed the 16-byte header; the first
	 * value read here is protocolMajor. Each string is a 32-bit length passed to
	 * readDBDecodedPadString, mirroring writeLenAndDBEncodedPadString.
	 */
	public void deserialize(TbStreamDataReader inBufReader) throws SQLException {
		protocolMajor = inBufReader.readInt32();
		protocolMinor = inBufReader.readInt32();
		flags = inBufReader.readInt32();

		int username_len = 0;
		username_len = inBufReader.readInt32();

		username = inBufReader.readDBDecodedPadString(username_len);

		int dbname_len = 0;
		dbname_len = inBufReader.readInt32();
		dbname = inBufReader.readDBDecodedPadString(dbname_len);

		int passwd_len = 0;
		passwd_len = inBufReader.readInt32();
		passwd = inBufReader.readDBDecodedPadString(passwd_len);

		int clntInfoData_len = 0;
		clntInfoData_len = inBufReader.readInt32();
		clntInfoDataArrayCnt = clntInfoData_len;
		// A zero or negative count leaves the array null rather than empty, so an empty non-null
		// array does not survive a round trip as an empty array.
		if (clntInfoData_len > 0) {
			List<TbClntInfoParam> clntInfoList = new ArrayList<TbClntInfoParam>();
			for (int i = 0; i < clntInfoData_len; i++) {
				TbClntInfoParam param = new TbClntInfoParam();
				param.deserialize(inBufReader);
				clntInfoList.add(param);
			}
			clntInfoData = clntInfoList.toArray(new TbClntInfoParam[clntInfoList.size()]);
		} else {
			clntInfoData = null;
		}

		int nlsData_len = 0;
		nlsData_len = inBufReader.readInt32();
		nlsDataArrayCnt = nlsData_len;
		if (nlsData_len > 0) {
			List<TbNlsParam> nlsList = new ArrayList<TbNlsParam>();
			for (int i = 0; i < nlsData_len; i++) {
				TbNlsParam param = new TbNlsParam();
				param.deserialize(inBufReader);
				nlsList.add(param);
			}
			nlsData = nlsList.toArray(new TbNlsParam[nlsList.size()]);
		} else {
			nlsData = null;
		}

		gwFlag = inBufReader.readInt32();
	}

	/**
	 * Scalars must match, strings match with null equal only to null, and arrays must both be null
	 * or share a length with pairwise-equal entries; the two count fields are not compared
	 * themselves.
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		TbMsgAuthReqWithVer msg = (TbMsgAuthReqWithVer) obj;

		if (protocolMajor != msg.protocolMajor)
			return false;
		if (protocolMinor != msg.protocolMinor)
			return false;
		if (flags != msg.flags)
			return false;
		if ((username == null && msg.username != null) || (username != null && msg.username == null)) {
			return false;
		}
		if (username != null && msg.username != null && (!username.equals(msg.username))) {
			return false;
		}
		if ((dbname == null && msg.dbname != null) || (dbname != null && msg.dbname == null)) {
			return false;
		}
		if (dbname != null && msg.dbname != null && (!dbname.equals(msg.dbname))) {
			return false;
		}
		if ((passwd == null && msg.passwd != null) || (passwd != null && msg.passwd == null)) {
			return false;
		}
		if (passwd != null && msg.passwd != null && (!passwd.equals(msg.passwd))) {
			return false;
		}
		if ((clntInfoData == null && msg.clntInfoData != null) || (clntInfoData != null && msg.clntInfoData == null)) {
			return false;
		}
		if (clntInfoData != null && msg.clntInfoData != null) {
			if (clntInfoData.length != msg.clntInfoData.length) {
				return false;
			}
			for (int i = 0; i < msg.clntInfoData.length; i++) {
				if (clntInfoData[i].equals(msg.clntInfoData[i]) == false) {
					return false;
				}
			}
		}
		if ((nlsData == null && msg.nlsData != null) || (nlsData != null && msg.nlsData == null)) {
			return false;
		}
		if (nlsData != null && msg.nlsData != null) {
			if (nlsData.length != msg.nlsData.length) {
				return false;
			}
			for (int i = 0; i < msg.nlsData.length; i++) {
				if (nlsData[i].equals(msg.nlsData[i]) == false) {
					return false;
				}
			}
		}
		if (gwFlag != msg.gwFlag)
			return false;
		return true;
	}

	public String toString() {
		StringBuffer str = new StringBuffer("[TbMsgAuthReqWithVer]/");
		str.append("protocolMajor=");
		str.append(protocolMajor);
		str.append("/");
		str.append("protocolMinor=");
		str.append(protocolMinor);
		str.append("/");
		str.append("flags=");
		str.append(flags);
		str.append("/");
		str.append("username=");
		str.append(username);
		str.append("/");
		str.append("dbname=");
		str.append(dbname);
		str.append("/");
		str.append("passwd=");
		// Only whether a password is present is shown, never its value.
		str.append(passwd != null ? "****" : "null");
		str.append("/");
		str.append("clntInfoData={\n");
		if (clntInfoData != null) {
			for (int i = 0; i < clntInfoData.length; i++) {
				str.append("  clntInfoData[" + i + "]=" + clntInfoData[i]);
			}
		} else {
			str.append("=null");
		}
		str.append("}/");
		str.append("nlsData={\n");
		if (nlsData != null) {
			for (int i = 0; i < nlsData.length; i++) {
				str.append("  nlsData[" + i + "]=" + nlsData[i]);
			}
		} else {
			str.append("=null");
		}
		str.append("}/");
		str.append("gwFlag=");
		str.append(gwFlag);
		str.append("/");
		str.append("\n");
		return str.toString();
	}
	
	
}
