/*
 * Serves a control connection that cancels statements running in other sessions. init wraps the
 * accepted socket in a TbComm, which processRequest then reads from, so init must run first. Each
 * message's session index is looked up in the worker map, which is shared with the caller, and
 * that worker's gateway is asked to cancel. The first error ends the loop, and the connection is
 * closed.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbMsgSesskill;
import com.renmeno.tibero.gateway.msg.TbMsgStmtcancel;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.server.Worker;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

public class CtrlGateway {
	private static Logger logger = Logger.getLogger(CtrlGateway.class);
	private TbComm tbComm;

	/* Active Worker Table */
	private Map activeThrMap;

	/* Remote Server Configuration */
	private GatewayConfig serverConfig;

	private TbTypeConverter tbTypeConverter;

	public CtrlGateway(GatewayConfig serverConfig, TbTypeConverter tbTypeConverter, Map activeThrMap) {
		this.activeThrMap = activeThrMap;
		this.serverConfig = serverConfig;
		this.tbTypeConverter = tbTypeConverter;
	}

	public void init(Socket tbSocket) throws SQLException, IOException {
		tbComm = new TbComm();
		tbComm.createTbSocket(tbSocket, serverConfig, tbTypeConverter);
	}

	/*
	 * Reads control messages and cancels the statement of the requested
	 * session until an error occurs, then closes the connection.
	 */
	public void processRequest() {
		logger.info("processing ctrl request");
		int msgType = 0;
		boolean isFatal = false;
		TbMsg requestMsg = null;

		try {
			/* Process Client Requests */
			while (!isFatal) {
				try {
					requestMsg = tbComm.readMsg();
					msgType = requestMsg.getMsgType();
					logger.debug("Requested ctrl message type : " + msgType);

					// Type 64 is cast to TbMsgSesskill and type 65 to TbMsgStmtcancel, but both
					// only cancel the current statement; neither ends the session.
					switch (msgType) {
					case 64:
						TbMsgSesskill sesskillMsg = (TbMsgSesskill) requestMsg;
						doStmtCancel(sesskillMsg.sessIdx);
						break;

					case 65:
						TbMsgStmtcancel stmtCancelMsg = (TbMsgStmtcancel) requestMsg;
						doStmtCancel(stmtCancelMsg.sessIdx);
						break;

					default:
						throw new SQLException("Protocol Type[" + msgType
								+ "] is not supported");
					}
				} catch (Throwable t) {
					// Any failure, including an unsupported type, a failed cast or a read error,
					// stops the loop, so one bad message closes the whole control connection.
					logger.error("Throwable ERROR STACK TRACE:", t);
					isFatal = true;
				}
			}
		} finally {
			try {
				tbComm.close();
			} catch (Exception e1) {
				logger.warn("tbComm close failed. ", e1);
			}
		}
	}

	private void doStmtCancel(int sessIdx) throws Exception {
		logger.info("do stmt cancel. sessIdx=" + sessIdx);
		// Keys are boxed session indexes; a missing entry or a non-Worker value means nothing is
		// cancelled.
		Object obj = activeThrMap.get(Integer.valueOf(sessIdx));
		if (obj instanceof Worker) {
			Worker w = (Worker) obj;
			// A worker thread that has finished or been interrupted is skipped.
			if (w.isAlive() && !w.isInterrupted()) {
				Gateway gw = w.getGateway();
				gw.doCancel();
			}
		}
	}
}
