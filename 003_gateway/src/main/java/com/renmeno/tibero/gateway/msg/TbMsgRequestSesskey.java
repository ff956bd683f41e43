/*
 * Builds a request with a header and no body: the constructor fixes the type code, serialize
 * writes only the 16-byte header, and deserialize reads nothing. equals has no fields to compare,
 * so it treats any two non-null instances as equal.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgRequestSesskey extends TbMsg {
    public TbMsgRequestSesskey() {
        msgType = 282;
        msgBodySize = 0;
    }

    // setter
    public void set() {
    }

    // serialize, deserialize
    public void serialize(TbStreamDataWriter wr) throws SQLException {
        /* message header */
        wr.writeInt(this.msgType, 4);
        wr.writeInt(this.msgBodySize, 4);
        wr.writeLong(this.tsn, 8);

        /* patch the body size into the header */
        wr.reWriteInt(4, wr.getBufferedDataSize() - 16,
                4);
    }

    public void deserialize(TbStreamDataReader rd) throws SQLException {
    }


    public boolean equals (Object obj)
    {
        if (obj == null)
            return false;
        TbMsgRequestSesskey msg = (TbMsgRequestSesskey) obj;
        return true;
    }

    
    public String toString()
    {
        StringBuffer str = new StringBuffer ("[TbMsgRequestSesskey]/");
        return str.append ("\n").toString();
    }
}
