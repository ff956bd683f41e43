/*
 * Writes an error reply: a 16-byte header, a flag field, then either a fixed-layout error record
 * built from the SQLException or two zero ints when it is null. Two length fields start as
 * placeholders and are back-patched once the bytes after them are known, so these writes must keep
 * their order.
 */
package com.renmeno.tibero.gateway.msg.common;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;

import java.sql.SQLException;

public abstract class TbMsgError extends TbMsg
{
    public void serialize(SQLException se, TbStreamDataWriter writer) throws SQLException
    {
        writer.writeInt(msgType, 4);
        // Placeholder, rewritten at offset 4 at the end with the buffered size minus the 16 header
        // bytes; e.g. 120 buffered bytes give 104.
        writer.writeInt(this.msgBodySize, 4);
        writer.writeLong(tsn, 8);
        int flagLen = writer.writeInt(0, 4);
        if(se != null)
        {
            // Offset of the next int: 16 header bytes (4 + 4 + 8) plus the flag field; the
            // back-patch below overwrites that int with the count of bytes that follow it.
            int errStackpos = 16 + flagLen;
            
            writer.writeInt(0, 4);// TBERR_MSGTYPE_ID:i4
            
            /*** Start of Error Stack ***/
            writer.writeInt(1, 4);
            writer.writeInt(1, 4);
            writer.writeInt(1, 4);
            writer.writeInt(0, 4);
            writer.writeLong(0, 8);
            writer.writeInt(0, 4);
            /*** End of Error Stack ***/
             
            writer.writeInt(se.getErrorCode(), 4);// TBERR_ERRORNO:i4, error code from local database
            writer.writeLong(0xFFFFFFFFL, 4);// TBERR_LINENO:ui4, line number in which error occurred
            writer.writeInt(0, 4);
            writer.writeInt(0x31/*'1'*/, 1);

            if(se.getSQLState() != null)
            {
                int length = writer.writeDBEncodedString(se.getSQLState());// TBERR_SQLSTATE, sqlstate returned from local database
                // SQLSTATE fills a fixed 6-byte field, so a 5-byte encoding gets 1 pad byte.
                writer.putPadding(6 - length);
            }
            else
            {
                writer.putPadding(6);
            }
            
            if(se.getMessage() != null)
            {
                int length = writer.writeDBEncodedString(se.getMessage());// TBERR_EMSG
                // The message likewise fills a fixed 712-byte field, padded after its encoded
                // bytes.
                writer.putPadding(712 - length);
            }
            else
            {
                writer.putPadding(712);
            }
            writer.putPadding(1);
            
            writer.writeLong(0xFFFFFFFFL, 4);

            writer.writeInt(0, 4);
            writer.writeInt(0, 4);
            writer.writeInt(0, 4);
            writer.writeInt(0, 4);
            writer.writeInt(0, 4);

            writer.writeInt(0, 4);
            writer.writeBytes(new byte[0]);

            writer.putPadding(80);

            writer.writeInt(0, 4);
            writer.writeBytes(new byte[0]);

            writer.putPadding(80);

            
            int remainder;
            // back-patch the error stack length, then align to 4 bytes
            writer.reWriteInt(errStackpos, (writer.getBufferedDataSize() - errStackpos) - 4, 4);
            // The length was patched before this padding, so it excludes it; e.g. 730 bytes past
            // errStackpos gives remainder 2 and 2 pad bytes, while remainder 0 gives 4.
            remainder = (writer.getBufferedDataSize() - errStackpos) & 3;
            writer.putPadding( 4 - remainder);
        }
        else
        {
            writer.writeInt(0, 4);// TBERR_MSGTYPE_ID:i4			
            writer.writeInt(0, 4); // err stack bytes
        }
        // back-patch the message body size
        writer.reWriteInt(4, writer.getBufferedDataSize() - 16, 4);
    }

    protected void readErrorStackInfo(TbStreamDataReader reader) throws SQLException {
    }
}
