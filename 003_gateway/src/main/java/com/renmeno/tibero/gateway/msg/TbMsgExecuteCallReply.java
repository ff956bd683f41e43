/*
 * Carries the reply to an execute call, made of an 8-byte ppid and an array of TbOutParam values,
 * and converts it to and from the stream format. serialize writes the 16-byte header, the ppid and
 * the count, then has each TbOutParam serialize itself, and patches the body size at the end.
 * deserialize reads the body back in the same order. equals compares the ppid bytes and the
 * parameters element by element, and toString prints both.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TbMsgExecuteCallReply extends TbMsg {
	public byte[] ppid;
	/**
	 * Count that serialize writes and loops over; a non-null paramData must hold at least this
	 * many entries, and deserialize sets this field to the count it reads.
	 */
	public int paramDataArrayCnt;
    public TbOutParam[] paramData;


	public TbMsgExecuteCallReply() {
		ppid = new byte[8];
		msgType = 14;
		msgBodySize = 0;
	}


	public void set(byte[] ppid, int paramDataArrayCnt, TbOutParam[] paramData) {
		this.ppid = ppid;
		this.paramDataArrayCnt = paramDataArrayCnt;
		this.paramData = paramData;
	}


	public void serialize(TbStreamDataWriter writerStream)
        throws SQLException {
		int i;
		writerStream.writeInt(msgType, 4);
		writerStream.writeInt(msgBodySize, 4);
        writerStream.writeLong(tsn, 8);

        writerStream.writeBytes(ppid);
        writerStream.writeInt(paramDataArrayCnt, 4);
        if(paramData != null) {
            for(i = 0; i < paramDataArrayCnt; i++) {
                paramData[i].serialize(writerStream);
            }
        }

        // patch the body size (everything after the 16-byte header) into the header
        writerStream.reWriteInt(4, writerStream.getBufferedDataSize() - 16, 4);
	}


	public void deserialize(TbStreamDataReader readerStream) 
        throws SQLException {
        int i;

        // Reads into the existing ppid array, which the constructor sizes to 8 bytes.
        readerStream.readBytes(ppid, 0, 8);
        int paramDataLen = readerStream.readInt32();
        paramDataArrayCnt = paramDataLen;
        // A count of zero or less leaves paramData null instead of an empty array, and equals
        // treats null and an empty array as different.
        if(paramDataLen > 0) {
            List<TbOutParam> params = new ArrayList<TbOutParam>();
            for(i = 0; i < paramDataLen; i++) {
                TbOutParam param = new TbOutParam();
                param.deserialize(readerStream);
                params.add(param);
            }
            paramData = params.toArray(new TbOutParam[params.size()]);
        }
        else {
            paramData = null;
        }
	}


	/**
	 * Only the ppid contents and the paramData entries decide the result; msgType, tsn and
	 * paramDataArrayCnt are ignored.
	 */
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		TbMsgExecuteCallReply objCast = (TbMsgExecuteCallReply)obj;
        if((ppid == null && objCast.ppid != null) || (ppid != null && objCast.ppid == null))
        	return false;
        if((ppid != null && objCast.ppid != null)) {
            if(ppid.length != objCast.ppid.length)
                return false;
            for(int i = 0; i < objCast.ppid.length; i++){
                if(ppid[i] != objCast.ppid[i])
                    return false;
            }
        }


        if((paramData == null && objCast.paramData != null) || (paramData != null && objCast.paramData == null))
        	return false;
        if((paramData != null && objCast.paramData != null)) {
            if(paramData.length != objCast.paramData.length)
                return false;
            for(int i = 0; i < objCast.paramData.length; i++){
                if(!(paramData[i].equals(objCast.paramData[i])))
                    return false;
            }
        }

		return true;
	}


	public String toString() {
		int i;
		StringBuffer str = new StringBuffer();

		str.append("[TbMsgExecuteCallReply]/");
        str.append("ppid=");
        if(ppid != null) {
            for(i = 0; i < ppid.length; i++) {
                str.append("" + ppid[i] + "/");
            }
        }
        else {
            str.append("null/");
        }

        // A null paramData prints as "paramData={\n=null}/", which is what a reply read with a
        // zero count shows.
        str.append("paramData={\n");
        if(paramData != null) {
            for(i = 0; i < paramData.length; i++) {
            	str.append("  paramData[" + i + "]=" + paramData[i]);
            }
        }
        else {
        	str.append("=null");
        }
		str.append("}/");


		str.append("\n");
		return str.toString();
	}
}
