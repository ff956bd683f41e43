/*
 * Carries a session-key string after the common 16-byte header, as a length-prefixed,
 * database-encoded padded string. serialize writes the header with a zero placeholder size,
 * appends the string, then writes the real body size over the placeholder. deserialize reads only
 * the body, first the length and then the string of that length, so the caller must already have
 * consumed the header. equals and toString use only sesskey and ignore the header fields.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgSesskeyReply extends TbMsg {
    public String sesskey;

    public TbMsgSesskeyReply() {
        msgType = 283;
        msgBodySize = 0;
    }

    // setter
    public void set(String sesskey) {
        this.sesskey = sesskey;
    }

    // serialize, deserialize
    public void serialize(TbStreamDataWriter wr) throws SQLException {
        /* message header */
        wr.writeInt(this.msgType, 4);
        wr.writeInt(this.msgBodySize, 4);
        wr.writeLong(this.tsn, 8);

        /* message body */
        if (this.sesskey != null) {
            // A null sesskey is written the same way as "", so the receiver always finds a length
            // field.
            wr.writeLenAndDBEncodedPadString(this.sesskey);
        } else {
            wr.writeLenAndDBEncodedPadString("");
        }

        // The size written at offset 4 is the buffered total minus the 16 header bytes. This is
        // correct only when the buffer begins with this message.
        wr.reWriteInt(4, wr.getBufferedDataSize() - 16,
                4);
    }

    public void deserialize(TbStreamDataReader rd) throws SQLException {
        // sesskey
        int sesskeyLen = rd.readInt32();
        this.sesskey = rd.readDBDecodedPadString(sesskeyLen);
        
    }


    public boolean equals (Object obj)
    {
        if (obj == null)
            return false;
        TbMsgSesskeyReply msg = (TbMsgSesskeyReply) obj;

        // Two null keys count as equal, and a null key never equals a non-null one.
        if ((this.sesskey == null && msg.sesskey != null) || (this.sesskey != null && msg.sesskey == null))
            return false;
        else if (this.sesskey != null && msg.sesskey != null)
        {
            if (! this.sesskey.equals (msg.sesskey))
                return false;
        }
        
        return true;
    }

    
    public String toString()
    {
        StringBuffer str = new StringBuffer ("[TbMsgSesskeyReply]/");

        str.append ("sesskey=");
        str.append (sesskey).append("/");
                    
        return str.append ("\n").toString();
    }
}
