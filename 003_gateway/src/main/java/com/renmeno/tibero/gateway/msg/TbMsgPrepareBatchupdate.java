/*
 * Carries the SQL, array and bind counts, a flag and per-parameter bind descriptions of a batch
 * update prepare request. serialize writes the 16-byte header, the SQL, five ints and then each
 * TbBindparam through its own serialize, before patching the body size. deserialize reads the same
 * fields in the same order, rebuilding the TbBindparam array from the count on the wire. equals
 * and toString walk the array element by element.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TbMsgPrepareBatchupdate extends TbMsg {

	public String sql;
	public int totalArrayCnt;
	public int arrayBindingCnt;
	public int bindParamCnt;
	public int flag;
	public TbBindparam[] paramInfo;
	public int paramInfoArrayCnt;

	public TbMsgPrepareBatchupdate() {
		super();
		this.msgType = 31;
		this.msgBodySize = 0;	// calculated later
	}

	/**
	 * paramInfoArrayCnt is what serialize loops over, so it must not exceed paramInfo.length when
	 * paramInfo is non-null. The array is stored as given.
	 */
	public void set(String sql, int totalArrayCnt, int arrayBindingCnt, int bindParamCnt, int flag, int paramInfoArrayCnt, TbBindparam[] paramInfo)
	{
		this.sql = sql;
		this.totalArrayCnt = totalArrayCnt;
		this.arrayBindingCnt = arrayBindingCnt;
		this.bindParamCnt = bindParamCnt;
		this.flag = flag;
		this.paramInfoArrayCnt = paramInfoArrayCnt;
		this.paramInfo = paramInfo;
	}

	public void serialize(TbStreamDataWriter stream) throws SQLException {
		stream.writeInt(msgType, 4);
		stream.writeInt(msgBodySize, 4);
		stream.writeLong(tsn,8);
		// A null sql goes out as an empty string and cannot be told apart from one on the wire.
		if ( sql != null )
			stream.writeLenAndDBEncodedPadString(sql);
		else
			stream.writeLenAndDBEncodedPadString("");
		stream.writeInt(totalArrayCnt, 4);
		stream.writeInt(arrayBindingCnt, 4);
		stream.writeInt(bindParamCnt, 4);
		stream.writeInt(flag, 4);
		stream.writeInt(paramInfoArrayCnt, 4);

		if (paramInfo != null) {
			// The loop runs paramInfoArrayCnt times, not paramInfo.length, writing entries in
			// index order.
			for(int i=0; i<paramInfoArrayCnt; i++) {
				paramInfo[i].serialize(stream);
			}

		}
		stream.reWriteInt(4, stream.getBufferedDataSize()-16, 4);
	}

	public void deserialize(TbStreamDataReader stream) throws SQLException {
		int sqlLen = 0;
		sqlLen = stream.readInt32();
		sql = stream.readDBDecodedPadString(sqlLen);
		totalArrayCnt = stream.readInt32();
		arrayBindingCnt = stream.readInt32();
		bindParamCnt = stream.readInt32();
		flag = stream.readInt32();
		// A count of zero or less gives an empty paramInfo.
		int paramInfoLen = stream.readInt32();
		// The raw count is kept even when negative, while paramInfo becomes an empty array.
		paramInfoArrayCnt = paramInfoLen;
		if(paramInfoLen > 0) {
			List<TbBindparam> params = new ArrayList<TbBindparam>();
			for(int i=0; i<paramInfoLen; i++) {
				// Each entry reads its own bytes from the stream, so entries must be read in order
				// before the array is built.
				TbBindparam param = new TbBindparam();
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

		TbMsgPrepareBatchupdate cmp= (TbMsgPrepareBatchupdate)object;

		if((this.sql == null && cmp.sql != null) ||
		   (this.sql != null && cmp.sql == null)) return (false);
		if(this.sql != null && cmp.sql != null) {
			if(!this.sql.equals(cmp.sql)) return (false);
		}
		if(this.totalArrayCnt != cmp.totalArrayCnt) return (false);
		if(this.arrayBindingCnt != cmp.arrayBindingCnt) return (false);
		if(this.bindParamCnt != cmp.bindParamCnt) return (false);
		if(this.flag != cmp.flag) return (false);
		// paramInfoArrayCnt is not compared; array lengths and elements are, each through
		// TbBindparam.equals.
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
		StringBuffer str = new StringBuffer("[TbMsgPrepareBatchupdate]/");
		str.append("sql="); str.append(sql);
		str.append("/");
		str.append("totalArrayCnt="); str.append(totalArrayCnt);
		str.append("/");
		str.append("arrayBindingCnt="); str.append(arrayBindingCnt);
		str.append("/");
		str.append("bindParamCnt="); str.append(bindParamCnt);
		str.append("/");
		str.append("flag="); str.append(flag);
		str.append("/");
		// paramInfoArrayCnt and tsn are left out; a null array prints as "paramInfo={\n=null}/".
		str.append("paramInfo={\n");
		if(paramInfo != null) {
				for(int i=0; i<paramInfo.length; i++) {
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
