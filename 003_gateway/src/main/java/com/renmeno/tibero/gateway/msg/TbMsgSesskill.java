/*
 * Carries three 32-bit integers, sessIdx, serialNo and authKey, after the common 16-byte header.
 * serialize writes the header with a zero placeholder size, then the three fields in fixed order,
 * then writes the real body size over the placeholder. deserialize reads the same three fields in
 * the same order without touching the header, so the two methods must change together. equals
 * compares only these three fields.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgSesskill extends TbMsg {
    public int sessIdx;
    public int serialNo;
    public int authKey;

    public TbMsgSesskill() {
        msgType = 64;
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

        // Example: 16 header bytes plus a 3 × 4 = 12 byte body gives 28 buffered bytes, so 28 − 16
        // = 12 is written at offset 4. This assumes the writer's buffer starts at this message's
        // header.
        wr.reWriteInt(4, wr.getBufferedDataSize() - 16,
                4);
    }

    public void deserialize(TbStreamDataReader rd) throws SQLException {
        // The body is read straight from the current position, so the header must already have
        // been read.
        this.sessIdx = rd.readInt32();
        this.serialNo = rd.readInt32();
        this.authKey = rd.readInt32();
    }


    public boolean equals (Object obj)
    {
        if (obj == null)
            return false;
        TbMsgSesskill msg = (TbMsgSesskill) obj;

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
        StringBuffer str = new StringBuffer ("[TbMsgSesskill]/");

        str.append ("sessIdx=");
        str.append (sessIdx).append("/");
        str.append ("serialNo=");
        str.append (serialNo).append("/");
        str.append ("authKey=");
        str.append (authKey).append("/");
                    
        return str.append ("\n").toString();
    }
}
