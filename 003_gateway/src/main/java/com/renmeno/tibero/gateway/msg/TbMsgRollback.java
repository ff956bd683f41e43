/*
 * Carries an optional savepoint name after the common 16-byte header, as a length-prefixed,
 * database-encoded padded string. serialize writes the header with the constructor's zero as a
 * placeholder size, appends the string, then writes the real body size over the placeholder.
 * deserialize reads only the body, first the length and then the string of that length, so the
 * caller must already have consumed the header. equals and toString look only at the savepoint.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgRollback extends TbMsg {
    public String savepoint;

    public TbMsgRollback() {
        msgType = 24;
        msgBodySize = 0;
    }

    // setter
    public void set(String savepoint) {
        this.savepoint = savepoint;
    }

    // serialize, deserialize
    public void serialize(TbStreamDataWriter wr) throws SQLException {
        /* message header */
        wr.writeInt(this.msgType, 4);
        wr.writeInt(this.msgBodySize, 4);
        wr.writeLong(this.tsn, 8);

        /* message body */
        if (this.savepoint != null) {
            // A null savepoint is written the same way as an empty one, so the body always carries
            // a length field.
            wr.writeLenAndDBEncodedPadString(this.savepoint);
        } else {
            wr.writeLenAndDBEncodedPadString("");
        }

        // The body size is everything past the 16 header bytes, written over the placeholder at
        // offset 4.
        wr.reWriteInt(4, wr.getBufferedDataSize() - 16,
                4);
    }

    public void deserialize(TbStreamDataReader rd) throws SQLException {
        // savepoint
        int savepointLen = rd.readInt32();
        this.savepoint = rd.readDBDecodedPadString(savepointLen);
        
    }


    public boolean equals (Object obj)
    {
        if (obj == null)
            return false;
        TbMsgRollback msg = (TbMsgRollback) obj;

        // Compares without risk of null: two nulls match, and a null never matches a non-null
        // value.
        if ((this.savepoint == null && msg.savepoint != null) || (this.savepoint != null && msg.savepoint == null))
            return false;
        else if (this.savepoint != null && msg.savepoint != null)
        {
            if (! this.savepoint.equals (msg.savepoint))
                return false;
        }
        
        return true;
    }

    
    public String toString()
    {
        StringBuffer str = new StringBuffer ("[TbMsgRollback]/");

        str.append ("savepoint=");
        // StringBuffer.append turns a null savepoint into the text "null".
        str.append (savepoint).append("/");
                    
        return str.append ("\n").toString();
    }
}
