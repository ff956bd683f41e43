/*
 * Contract for messages that write themselves to a TbStreamDataWriter and read themselves back
 * from a TbStreamDataReader, reporting failures as SQLException.
 */
package com.renmeno.tibero.gateway.msg.common;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;

import java.sql.SQLException;

public interface TbMsgSerializable
{
    public void serialize(TbStreamDataWriter buffer) throws SQLException;
    
    public void deserialize(TbStreamDataReader buffer) throws SQLException;
}
