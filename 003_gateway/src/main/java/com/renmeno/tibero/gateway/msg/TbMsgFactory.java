/*
 * Turns a numeric message type code into a fresh, empty message object of the matching class, so a
 * reader can pick the class before calling its deserialize. Codes not listed raise a
 * TbSQLException with code -90402 that names the rejected code.
 */
package com.renmeno.tibero.gateway.msg;

import com.renmeno.tibero.gateway.TbSQLException;
import com.renmeno.tibero.gateway.msg.common.TbMsg;

import java.sql.SQLException;

public class TbMsgFactory {

	/**
	 * The code must be one of the cases below. Each call returns a new instance, so callers never
	 * share one.
	 */
	public static TbMsg createMessage(int msgType) throws SQLException {
		switch (msgType) {
		case 137 : return new TbMsgAuthReqWithVer();
		case 129 : return new TbMsgTbPing();
		case 65  : return new TbMsgStmtcancel();
		case 64  : return new TbMsgSesskill();
		case 3   : return new TbMsgPrepare();
		case 5   : return new TbMsgExecute();
		case 18  : return new TbMsgFetch();
		case 23  : return new TbMsgCommit();
		case 24  : return new TbMsgRollback();
		case 7   : return new TbMsgPrepareExecute();
		case 75  : return new TbMsgOkReply();
		case 76  : return new TbMsgEreply();
		case 6   : return new TbMsgExecdir();
		case 31  : return new TbMsgPrepareBatchupdate();
		case 22  : return new TbMsgCloseCsr();
		case 115 : return new TbMsgBeginGtx();
		case 116 : return new TbMsg2pcPrepare();
		case 117 : return new TbMsg2pcCommit();
		case 118 : return new TbMsg2pcRollback();
		case 282 : return new TbMsgRequestSesskey();
		case 283 : return new TbMsgSesskeyReply();
		default:
			throw new TbSQLException (-90402, "unsupported protocol["+msgType+"]");
		}
	}
}
