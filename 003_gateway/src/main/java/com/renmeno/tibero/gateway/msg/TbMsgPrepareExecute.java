/*
 * Carries the SQL, a flag, a prefetch size and bind parameter descriptions for a request that
 * prepares and executes in one message. serialize writes the 16-byte header, the SQL, three ints
 * and each TbBindparam, then patches the body size. deserialize reads them back in the same order
 * and builds the TbBindparam array from the count it reads.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TbMsgPrepareExecute extends TbMsg {

	public String sql;
	public int flag;
	public int prefetchSize;
	public TbBindparam[] paramInfo;
	public int paramInfoArrayCnt;

	public TbMsgPrepareExecute() {
		super();
		this.msgType = 7;
		this.msgBodySize = 0;	// calculated later
	}

	/**
	 * serialize writes paramInfoArrayCnt entries from paramInfo, so with a non-null array the
	 * count must be at most its length.
	 */
	public void set(String sql, int flag, int prefetchSize, int paramInfoArrayCnt, TbBindparam[] paramInfo)
	{
		this.sql = sql;
		this.flag = flag;
		this.prefetchSize = prefetchSize;
		this.paramInfoArrayCnt = paramInfoArrayCnt;
		this.paramInfo = paramInfo;
	}

	public void serialize(TbStreamDataWriter stream) throws SQLException {
		stream.writeInt(msgType, 4);
		stream.writeInt(msgBodySize, 4);
		stream.writeLong(tsn,8);
		// A null sql is sent as an empty string.
		if ( sql != null )
			stream.writeLenAndDBEncodedPadString(sql);
		else
			stream.writeLenAndDBEncodedPadString("");
		stream.writeInt(flag, 4);
		stream.writeInt(prefetchSize, 4);
		stream.writeInt(paramInfoArrayCnt, 4);

		if (paramInfo != null) {
			for(int i=0; i<paramInfoArrayCnt; i++) {
				paramInfo[i].serialize(stream);
			}

		}
		// The size minus the 16 header bytes goes into the field at offset 4, covering the SQL,
		// the ints and all parameter entries.
		stream.reWriteInt(4, stream.getBufferedDataSize()-16, 4);
	}

	public void deserialize(TbStreamDataReader stream) throws SQLException {
		int sqlLen = 0;
		sqlLen = stream.readInt32();
		sql = stream.readDBDecodedPadString(sqlLen);
		flag = stream.readInt32();
		prefetchSize = stream.readInt32();
		// Zero or negative gives an empty paramInfo.
		int paramInfoLen = stream.readInt32();
		// A negative count is stored as read, though paramInfo ends up empty.
		paramInfoArrayCnt = paramInfoLen;
		if(paramInfoLen > 0) {
			List<TbBindparam> params = new ArrayList<TbBindparam>();
			for(int i=0; i<paramInfoLen; i++) {
				TbBindparam param = new TbBindparam();
				// TbBindparam consumes its own bytes, so entries are read one after another in
				// wire order.
				param.deserialize(stream);
				params.add(param);
			}
			paramInfo = params.toArray(new TbBindparam[params.size()]);
		} else {
			paramInfo = new TbBindparam[0];
		}
	}

	public boolean equals(Object object) {
		if ( object == null )
			return(false);

		TbMsgPrepareExecute cmp= (TbMsgPrepareExecute)object;

		if((this.sql == null && cmp.sql != null) ||
		   (this.sql != null && cmp.sql == null)) return (false);
		if(this.sql != null && cmp.sql != null) {
			if(!this.sql.equals(cmp.sql)) return (false);
		}
		if(this.flag != cmp.flag) return (false);
		if(this.prefetchSize != cmp.prefetchSize) return (false);
		// Null arrays match only each other; otherwise the lengths, then each element, must match.
		// paramInfoArrayCnt and tsn are not compared.
		if((this.paramInfo == null && cmp.paramInfo != null) ||
		   (this.paramInfo != null && cmp.paramInfo == null)) return (false);
		if(this.paramInfo != null && cmp.paramInfo != null) {
			if( this.paramInfo.length != cmp.paramInfo.length) return (false);

			for(int i=0; i<cmp.paramInfo.length; i++) {
				if(!this.paramInfo[i].equals(cmp.paramInfo[i])) return (false);

			}

		}

		return(true);
	}

	public String toString() {
		StringBuffer str = new StringBuffer("[TbMsgPrepareExecute]/");
		str.append("sql="); str.append(sql);
		str.append("/");
		str.append("flag="); str.append(flag);
		str.append("/");
		str.append("prefetchSize="); str.append(prefetchSize);
		str.append("/");
		str.append("paramInfo={\n");
		if(paramInfo != null) {
				for(int i=0; i<paramInfo.length; i++) {
					// Elements print back to back, with no separator beyond what
					// TbBindparam.toString adds.
					str.append("  paramInfo["+i+"]="+paramInfo[i]+"");
				}

		} else {
			str.append("=null");
		}
		str.append("}/");
		str.append("\n");
		return (str.toString());
	}
}
