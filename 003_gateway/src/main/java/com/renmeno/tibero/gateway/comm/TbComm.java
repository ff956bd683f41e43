/*
 * Owns the client-facing stream of a gateway session and turns each protocol reply into a message
 * written on it. createTbSocket must run before any send or read, since every one of them
 * dereferences stream; it also records the charsets and config that later replies use. readMsg
 * reads a header and then fills in that same message's body. close drops the stream, so the next
 * createTbSocket builds a new one.
 */
package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.TbSQLException;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.TbMsgConnectReply;
import com.renmeno.tibero.gateway.msg.TbMsgDblinkLogonReply;
import com.renmeno.tibero.gateway.msg.TbMsgEreply;
import com.renmeno.tibero.gateway.msg.TbMsgOkReply;
import com.renmeno.tibero.gateway.msg.TbMsgSessInfoReply;
import com.renmeno.tibero.gateway.msg.TbMsgSesskeyReply;
import com.renmeno.tibero.gateway.msg.TbNlsParam;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.msg.rset.TbMsgFetchReply2;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class TbComm {
	
	private static Logger logger = Logger.getLogger(TbComm.class);

	/**
	 * Null until createTbSocket and again after close; between createTbSocket calls it is kept so
	 * it can be re-initialised instead of rebuilt.
	 */
	private TbStream stream;

	private GatewayConfig serverConfig;

	/**
	 * Encoding from config, echoed to the client in the connect reply alongside nCharset.
	 */
	private int charset;

	private int nCharset;

	/**
	 * create TbComm-related objects<br>
	 * - stream to talk with tbcli<br>
	 */
	protected void createTbSocket(Socket socket, GatewayConfig serverConfig,
			TbTypeConverter typeConverter) 
	throws SQLException, IOException {
		this.charset = serverConfig.getEncoding();
		this.nCharset = typeConverter.getNCharset();
		// On a repeated call the old socket is closed and the same TbStream object is
		// re-initialised on the new socket with the same buffer size and idle time.
		if (stream == null)
			stream = new TbStream(socket, GatewayConstants.TDU_SIZE, // default buffer size
					typeConverter, serverConfig.getValidationIdleTime());
		else {
			// reuse previous stream
			stream.close();
			stream.init(socket, GatewayConstants.TDU_SIZE,
					typeConverter, serverConfig.getValidationIdleTime());
		}

		this.serverConfig = serverConfig;
	}

	
	/**
	 * close
	 */
	protected void close() {
		logger.trace("TbComm.close()");
		try {
			if (stream != null) stream.close();
		} catch(SQLException sqle) {
			logger.error("Failed to close stream", sqle);
		} finally {
			// Cleared in finally so even a failed close leaves stream null, forcing the next
			// createTbSocket to build a fresh TbStream.
			stream = null;
		}
	}

	/**
	 * send ConnectReply
	 */
	protected void sendConnectReply() throws SQLException {
		logger.info("send connect reply");
		TbMsgConnectReply reply = new TbMsgConnectReply();
		// Fields are positional, so this order must match TbMsgConnectReply.set; the thread's hash
		// code goes in the slot after the product version.
		reply.set(2,
				15,
				charset,
				1,
				0,
				serverConfig.getMajorVersion(),
				serverConfig.getMinorVersion(),
				serverConfig.getProductName(),
				serverConfig.getProductVersion(),
				Thread.currentThread().hashCode(),
				0,         // cliXAEnabled
				nCharset,
				0
				);
		stream.sendMsg(reply);
	}

	protected void sendDblinkLogonReply(
			int gwid, 
			String progName,
			int tid, 
			String remoteSessInfo)
	throws SQLException {
		logger.info("send dblink logon reply");
		TbMsgDblinkLogonReply reply = new TbMsgDblinkLogonReply();
		reply.set(gwid, progName, tid, remoteSessInfo);
		stream.sendMsg(reply);
	}

	protected void sendSesskeyReply(String sesskey) throws SQLException {
		logger.info("send sesskey reply");
		TbMsgSesskeyReply reply = new TbMsgSesskeyReply();
		reply.set(sesskey);
		stream.sendMsg(reply);
	}

	protected void sendSessInfoReply(GatewayConfig serverConfig)
	throws SQLException {

		logger.info("send session info reply");
		TbMsgSessInfoReply reply = new TbMsgSessInfoReply();

		
		// Four NLS entries keyed 0 to 3 (date, time, timestamp, date language); the count 4 passed
		// below must stay equal to the array length.
		TbNlsParam[] nlsData = new TbNlsParam[4];
		nlsData[0] = new TbNlsParam();
		nlsData[0].set(0,
				serverConfig.getNlsDateFormat());
		nlsData[1] = new TbNlsParam();
		nlsData[1].set(1,
				serverConfig.getNlsTimeFormat());
		nlsData[2] = new TbNlsParam();
		nlsData[2].set(2,
				serverConfig.getNlsTimestampFormat());
		nlsData[3] = new TbNlsParam();
		nlsData[3].set(3,
				serverConfig.getNlsDateLangFormat());
		
		reply.set(
				0, // TB_NLSPARAM
				0, // dbvarSize
				4, // numDbvars
				nlsData
		);
		stream.sendMsg(reply);
	}

	/**
	 * send Reply
	 */
	protected void sendReply(TbMsg reply) throws SQLException {
		logger.info(new StringBuffer().append(
				"send Reply: msgType[").append(reply.getMsgType()).append("]").toString());
		stream.sendMsg(reply);
	}

	protected void sendOkReply() throws SQLException {
		logger.info("send ok reply");
		TbMsgOkReply reply = new TbMsgOkReply();
		stream.sendMsg(reply);
	}

	protected void sendErrorReply(TbSQLException ex) throws SQLException {
		logger.info("send Error reply");
		TbMsgEreply reply = new TbMsgEreply();
		// Unlike the other replies, the error is serialised straight into the stream's packet
		// buffer and then flushed explicitly.
		reply.serialize( ex, stream.startWritingPacketData() );
		stream.flush();
	}
	
	protected void sendFetchReply(TbMsgFetchReply2 fetchReply)
	throws SQLException {
		logger.info("send Fetch Reply");
		stream.sendMsg( fetchReply );
		// Row data follows the reply message as a separate flush of the chunk buffer, and only
		// when at least one row was fetched.
		if(fetchReply.rowCnt > 0 ) 
			stream.flush(fetchReply.rsetChunk, fetchReply.rowChunkSize );
	}

	/**
	 * read Message<br>
	 */
	protected TbMsg readMsg() throws SQLException, SocketTimeoutException {
		logger.info("read msg...");
		
		// The header creates the message object and the body is read into it;
		// SocketTimeoutException reaches the caller unchanged.
		TbMsg request = stream.readMsgHdr();
		stream.readMsgBody(request);

		return request;
	}
}
