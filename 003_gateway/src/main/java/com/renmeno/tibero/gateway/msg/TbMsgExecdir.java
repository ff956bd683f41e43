/*
 * Carries a request made of a flag, a prefetch size and an SQL text, and converts it to and from
 * the stream format. serialize writes a 16-byte header (type, body size, tsn), then the body, and
 * finally patches the real body size into the header. deserialize reads only the body fields, in
 * the same order they were written. equals and toString cover the body fields only.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgExecdir extends TbMsg {
	public int flag;
	public int prefetchSize;
	public String sql;


    public TbMsgExecdir() { 
    	msgType = 6;
    	// A body size of 0 is only a placeholder; serialize overwrites it in the buffer once the
    	// body has been written.
    	msgBodySize = 0;
    }


    public void set(int flag, int prefetchSize, String sql) {
        this.flag = flag;
        this.prefetchSize = prefetchSize;
        this.sql = sql;
    }


    public void serialize(TbStreamDataWriter writerStream)
        throws SQLException {

        writerStream.writeInt(msgType, 4);
        writerStream.writeInt(msgBodySize, 4);
        writerStream.writeLong(tsn, 8);
        writerStream.writeInt(flag, 4);
        writerStream.writeInt(prefetchSize, 4);
        // A null sql is sent as an empty string, so after a round trip the field holds "" instead
        // of null, and equals treats those two values as different.
        if(sql != null) {
            writerStream.writeLenAndDBEncodedPadString(sql);
        }
        else {
            writerStream.writeLenAndDBEncodedPadString("");
        }

        // patch the body size (everything after the 16-byte header) into the header
        writerStream.reWriteInt(4, writerStream.getBufferedDataSize() - 16, 4);
    }


    public void deserialize(TbStreamDataReader readerStream)
        throws SQLException {

        flag = readerStream.readInt32();
        prefetchSize = readerStream.readInt32();
        // The length prefix written by writeLenAndDBEncodedPadString is read first and tells the
        // reader how much padded string data to consume.
        int sqlLen = readerStream.readInt32();

        sql = readerStream.readDBDecodedPadString(sqlLen);
    }


    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        TbMsgExecdir objCast = (TbMsgExecdir)obj;
        if(flag != objCast.flag)
            return false;
        if(prefetchSize != objCast.prefetchSize)
            return false;
        if((sql == null && objCast.sql != null) || (sql != null && objCast.sql == null))
            return false;
        if((sql != null && objCast.sql != null) && !sql.equals(objCast.sql))
            return false;

        return true;
    }


    public String toString() {
        StringBuffer str = new StringBuffer();

        str.append("[TbMsgExecdir]/");
        str.append("flag=");
        str.append(flag);
        str.append("/");
        str.append("prefetchSize=");
        str.append(prefetchSize);
        str.append("/");
        str.append("sql=");
        str.append(sql);
        str.append("/");


        str.append("\n");
        return str.toString();
    }
}
