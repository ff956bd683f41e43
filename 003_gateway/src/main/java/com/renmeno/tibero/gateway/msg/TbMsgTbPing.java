/*
 * Carries a single 32-bit flag after the common 16-byte header. serialize writes the header, then
 * the flag, then writes the real body size over the zero placeholder. deserialize reads just the
 * flag, so the caller must already have consumed the header. equals compares only the flag.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgTbPing extends TbMsg {
    public int flag;

    public TbMsgTbPing() {
        msgType = 129;
        msgBodySize = 0;
    }

    // setter
    public void set(int flag) {
        this.flag = flag;
    }

    // serialize, deserialize
    public void serialize(TbStreamDataWriter wr) throws SQLException {
        /* message header */
        wr.writeInt(this.msgType, 4);
        wr.writeInt(this.msgBodySize, 4);
        wr.writeLong(this.tsn, 8);

        /* message body */
        wr.writeInt(this.flag, 4);

        // Example: 16 header bytes plus 4 for the flag gives 20 buffered bytes, so 4 is written
        // into the size slot at offset 4.
        wr.reWriteInt(4, wr.getBufferedDataSize() - 16,
                4);
    }

    public void deserialize(TbStreamDataReader rd) throws SQLException {
        this.flag = rd.readInt32();
    }


    public boolean equals (Object obj)
    {
        if (obj == null)
            return false;
        TbMsgTbPing msg = (TbMsgTbPing) obj;

        if (this.flag != msg.flag)
            return false;
        
        return true;
    }

    
    public String toString()
    {
        StringBuffer str = new StringBuffer ("[TbMsgTbPing]/");

        str.append ("flag=");
        str.append (flag).append("/");
                    
        return str.append ("\n").toString();
    }
}
