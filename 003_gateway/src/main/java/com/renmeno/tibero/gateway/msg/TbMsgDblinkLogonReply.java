package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.sql.SQLException;

/**
 * Reply to a logon; tid is the worker's pool key, which the control port's messages name.
 */
public class TbMsgDblinkLogonReply extends TbMsg {

	public int gwid;
	public String progName;
	public int tid;
	public String remoteSessInfo;

	public TbMsgDblinkLogonReply() {
		msgType = 138;
		msgBodySize = 0;
	}

	public void set(int gwid, String progName, int tid, String remoteSessInfo) {
		this.gwid = gwid;
		this.progName = progName;
		this.tid = tid;
		this.remoteSessInfo = remoteSessInfo;
	}

	public void serialize(TbStreamDataWriter out) throws SQLException {
		out.writeInt(msgType, 4);
		out.writeInt(msgBodySize, 4);
		out.writeLong(tsn, 8);

		out.writeInt(gwid, 4);
		out.writeLenAndDBEncodedPadString(GWCommon.getEmptyString(progName));
		out.writeInt(tid, 4);
		out.writeLenAndDBEncodedPadString(GWCommon.getEmptyString(remoteSessInfo));

		// patch the body size (everything after the 16-byte header) into the header
		out.reWriteInt(4, out.getBufferedDataSize() - 16, 4);
	}

	public void deserialize(TbStreamDataReader in) throws SQLException {
		gwid = in.readInt32();
		progName = in.readDBDecodedPadString(in.readInt32());
		tid = in.readInt32();
		remoteSessInfo = in.readDBDecodedPadString(in.readInt32());
	}
}
