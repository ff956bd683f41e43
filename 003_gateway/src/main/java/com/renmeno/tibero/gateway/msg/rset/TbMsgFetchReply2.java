/*
 * Fetch reply carrying a result-set chunk as raw bytes; set fills the inherited row count,
 * completion flag and chunk size and keeps the array reference.
 */
package com.renmeno.tibero.gateway.msg.rset;

import com.renmeno.tibero.gateway.msg.TbMsgFetchReply;

public class TbMsgFetchReply2 extends TbMsgFetchReply
{
    public byte[] rsetChunk;

    public void set(int rowCnt, int is_fetch_completed, int rsetChunkSize, byte[] rsetChunk)
    {
        this.rowCnt = rowCnt;
        this.isFetchCompleted = is_fetch_completed;
        this.rowChunkSize = rsetChunkSize;
        this.rsetChunk = rsetChunk;
    }
}
