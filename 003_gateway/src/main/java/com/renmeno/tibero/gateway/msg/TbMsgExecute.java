/*
 * Carries an execute request holding an 8-byte ppid, a flag, a prefetch size and an array of bind
 * parameters, and converts it to and from the stream format. serialize writes the 16-byte header,
 * the fixed fields and the parameter count, then has each TbBindparam serialize itself, and
 * patches the body size last. deserialize reads the body back in the same order and rebuilds the
 * array. equals compares ppid, flag, prefetchSize and the parameters element by element.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TbMsgExecute extends TbMsg {
    public byte[] ppid;
    public TbBindparam[] paramInfo;
    public int flag;
    public int prefetchSize;
    /**
     * Number of parameters that serialize writes and loops over; it is kept apart from
     * paramInfo.length, and deserialize sets it to the count read from the stream.
     */
    public int paramInfoArrayCnt;


    public TbMsgExecute() {
        ppid = new byte[8];
        msgType = 5;
        msgBodySize = 0;
    }

    public void set(byte[] ppid, int flag,
                    int prefetchSize, int paramInfoArrayCnt, TbBindparam[] paramInfo) {
        this.ppid = ppid;
        this.flag = flag;
        this.prefetchSize = prefetchSize;
        this.paramInfoArrayCnt = paramInfoArrayCnt;
        this.paramInfo = paramInfo;
    }

    public void serialize(TbStreamDataWriter writerStream) throws SQLException {
        int i;
        // The header is written first, and the body size is later patched at offset 4 as the total
        // buffered size minus 16, so the writer must hold nothing before this message.
        writerStream.writeInt(msgType, 4);
        writerStream.writeInt(msgBodySize, 4);
        writerStream.writeLong(tsn, 8);

        writerStream.writeBytes(ppid);
        writerStream.writeInt(flag, 4);
        writerStream.writeInt(prefetchSize, 4);
        // The loop runs paramInfoArrayCnt times, so a non-null paramInfo must hold at least that
        // many entries.
        writerStream.writeInt(paramInfoArrayCnt, 4);
        if(paramInfo != null) {
            for(i = 0; i < paramInfoArrayCnt; i++) {
                paramInfo[i].serialize(writerStream);
            }
        }
        // patch the body size (everything after the 16-byte header) into the header
        writerStream.reWriteInt(4, writerStream.getBufferedDataSize() - 16, 4);
    }

    public void deserialize(TbStreamDataReader readerStream) throws SQLException {
        int i;

        // readBytes fills the existing ppid array in place, so it relies on the 8-byte array the
        // constructor allocates, or on one at least that long passed to set.
        readerStream.readBytes(ppid, 0, 8);
        flag = readerStream.readInt32();
        prefetchSize = readerStream.readInt32();
        int paramInfoLen = readerStream.readInt32();
        paramInfoArrayCnt = paramInfoLen;

        // A count of zero or less yields an empty array, not null, so equals compares it as an
        // array of length 0.
        if(paramInfoLen > 0) {
            List<TbBindparam> params = new ArrayList<TbBindparam>();
            for(i = 0; i < paramInfoLen; i++) {
                TbBindparam param = new TbBindparam();
                param.deserialize(readerStream);
                params.add(param);
            }
            paramInfo = params.toArray(new TbBindparam[params.size()]);
        }
        else {
            paramInfo = new TbBindparam[0];
        }
    }

    /**
     * msgType, tsn and paramInfoArrayCnt are not compared, so two messages that differ only in
     * those fields are equal.
     */
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        TbMsgExecute objCast = (TbMsgExecute)obj;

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

        if(flag != objCast.flag)
            return false;
        if(prefetchSize != objCast.prefetchSize)
            return false;

        if((paramInfo == null && objCast.paramInfo != null) || (paramInfo != null && objCast.paramInfo == null))
            return false;
        if((paramInfo != null && objCast.paramInfo != null)) {
            if(paramInfo.length != objCast.paramInfo.length)
                return false;
            for(int i = 0; i < objCast.paramInfo.length; i++){
                if(!paramInfo[i].equals(objCast.paramInfo[i]))
                    return false;
            }
        }


        return true;
    }

    public String toString() {
        int i;
        StringBuffer str = new StringBuffer();

        str.append("[TbMsgExecute]/");

        str.append("ppid=");
        if(ppid != null) {
            for(i = 0; i < ppid.length; i++) {
                str.append("" + ppid[i] + "/");
            }
        }
        else {
            str.append("null/");
        }
        str.append("flag=");
        str.append(flag);
        str.append("/");
        str.append("prefetchSize=");
        str.append(prefetchSize);
        str.append("/");
        // Each parameter is appended through its own toString with no separator added here; a null
        // array prints as "paramInfo={\n=null}/".
        str.append("paramInfo={\n");
        if(paramInfo != null) {
            for(i = 0; i < paramInfo.length; i++) {
                str.append("  paramInfo[" + i + "]=" + paramInfo[i]);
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
