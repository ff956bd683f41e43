package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

/**
 * Has the same layout as the session-kill message: three 32-bit integers, sessIdx, serialNo and
 * authKey, after the common 16-byte header, and only the type code set in the constructor differs.
 * serialize writes a zero placeholder size, the fields, then the real body size. deserialize reads
 * the fields back in the same order, starting where the header ended. equals ignores the header
 * and compares only the three integers.
 */
public class TbMsgStmtcancel extends TbMsg {
    public int sessIdx;
    public int serialNo;
    public int authKey;

    public TbMsgStmtcancel() {
        msgType = 65;
        msgBodySize = 0;
    }

    // setter
    public void set(int sessIdx, int serialNo, int authKey) {
        this.sessIdx = sessIdx;
        this.serialNo = serialNo;
        this.authKey = authKey;
    }

    // serialize, deserialize
    public void serialize(TbStreamDataWriter wr) throws SQLException {
        /* message header */
        wr.writeInt(this.msgType, 4);
        wr.writeInt(this.msgBodySize, 4);
        wr.writeLong(this.tsn, 8);

        /* message body */
        wr.writeInt(this.sessIdx, 4);
        wr.writeInt(this.serialNo, 4);
        wr.writeInt(this.authKey, 4);

        // Example: 28 buffered bytes minus the 16-byte header gives a body size of 12, patched at
        // offset 4. This assumes the buffer holds only this message.
        wr.reWriteInt(4, wr.getBufferedDataSize() - 16,
                4);
    }

    public void deserialize(TbStreamDataReader rd) throws SQLException {
        this.sessIdx = rd.readInt32();
        this.serialNo = rd.readInt32();
        this.authKey = rd.readInt32();
    }


    /**
     * Any field that differs returns false at once, and the header fields are not compared.
     */
    public boolean equals (Object obj)
    {
        if (obj == null)
            return false;
        TbMsgStmtcancel msg = (TbMsgStmtcancel) obj;

        if (this.sessIdx != msg.sessIdx)
            return false;
        if (this.serialNo != msg.serialNo)
            return false;
        if (this.authKey != msg.authKey)
            return false;
        
        return true;
    }

    
    public String toString()
    {
        StringBuffer str = new StringBuffer ("[TbMsgStmtcancel]/");

        str.append ("sessIdx=");
        str.append (sessIdx).append("/");
        str.append ("serialNo=");
        str.append (serialNo).append("/");
        str.append ("authKey=");
        str.append (authKey).append("/");
                    
        return str.append ("\n").toString();
    }
}
