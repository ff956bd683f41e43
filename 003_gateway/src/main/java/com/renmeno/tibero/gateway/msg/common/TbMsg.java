package com.renmeno.tibero.gateway.msg.common;

/**
 * Base of every message. On the wire a message starts with a 16-byte header: msgType (4 bytes),
 * msgBodySize (4), tsn (8).
 */
public abstract class TbMsg implements TbMsgSerializable
{
    protected int msgType;
    protected int msgBodySize;
    protected long tsn;

    public int getMsgType() {
        return msgType;
    }
}
