package com.renmeno.stubs.client;

import com.renmeno.tibero.gateway.comm.TbStreamDataReader;
import com.renmeno.tibero.gateway.comm.TbStreamDataWriter;
import com.renmeno.tibero.gateway.data.StreamBuffer;
import com.renmeno.tibero.gateway.data.TbNumber;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.msg.*;
import com.renmeno.tibero.gateway.msg.common.TbMsg;
import com.renmeno.tibero.gateway.msg.rset.TbMsgFetchReply2;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the calling database server: the gateway's client, which opens a database link
 * through the gateway. It does that server's part of the protocol and no more, building every
 * request and reading every reply with the gateway's own message classes, and decoding row data
 * with TbTypeConverter and TbNumber.
 *
 * <pre>
 * java -cp 'stubs/client/target/classes:stubs/client/target/lib/*' com.renmeno.stubs.client.GatewayClient \
 *      HOST:PORT USER PASSWORD DBNAME [charset=ID] [flag=GWFLAG] [minor=N] [COMMAND ...]
 * </pre>
 * It connects, prints the connect reply, sends the auth request (137: protocol 2.minor, default
 * minor 0 = dblink logon reply, 1 = session info reply; client info entry 6 = charset id, default
 * 2 UTF-8; gwFlag default 3 = big-endian client, local transactions; 1 = XA), prints the reply,
 * then runs the COMMAND arguments, or else one command per line of standard input:
 * <pre>
 * prepare SQL                    3   prepare; the reply names the cursor (csr)
 * execute CSR [| BIND ...]       5   execute a prepared cursor
 * execdir SQL                    6   execute direct
 * prepexec SQL [| BIND ...]      7   prepare-execute
 * fetch CSR [CHUNKS]             18  one fetch; prints the rows, then "complete" or "more"
 * batch ROWS SQL [| BIND ...]    31  batch update of ROWS rows in one message, binds row by row
 * commit | rollback [SAVEPOINT]  23, 24
 * close CSR                      22  close cursor
 * ping [FLAG]                    129
 * sesskey                        282 session key request
 * begin [GXID]                   115 begin a global transaction (an XA session: flag=1)
 * prepare2pc [DBNAME]            116 2PC prepare: OK, or read-only when the branch changed nothing
 * commit2pc | rollback2pc        117, 118 end the global transaction
 * cancel TID | kill TID          65 statement cancel, 64 session kill of worker TID (the tid of a
 *                                dblink logon reply), sent to the control port (PORT + 1); no reply
 * raw TYPE [HEX]                 a message of any type with the given body
 * quit
 * BIND: n:NUMBER  s:VARCHAR  c:CHAR  x:HEX (raw)  d:YYYY-MM-DD[ HH:MM:SS]  t:HH:MM:SS[.F]
 *       ts:YYYY-MM-DD HH:MM:SS[.F]  null;  out:TYPE or inout:TYPE:VALUE for OUT / IN OUT (TYPE n,s,...)
 * </pre>
 * Binds are separated by " | ". Column types: 1 number, 2 char, 3 varchar, 4 raw, 5 date, 6 time,
 * 7 timestamp, 18/19 national char/varchar.
 */
public class GatewayClient implements Closeable {

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private final StreamBuffer buf = new StreamBuffer(4096);
	private final TbTypeConverter conv;
	private final Map<Integer, TbColumnDesc[]> columns = new HashMap<>();
	private final Map<Integer, byte[]> ppids = new HashMap<>();
	public final TbMsgConnectReply connectReply;

	/** Connects and reads the connect reply; charsetId is the client's database charset. */
	public GatewayClient(String host, int port, int charsetId) throws IOException, SQLException {
		socket = new Socket(host, port);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		conv = new TbTypeConverter(charsetId, 4);
		connectReply = (TbMsgConnectReply) read();
		conv.setNCharset(connectReply.nCharset);
	}

	public TbMsg auth(String user, String passwd, String dbname, int minor, int gwFlag) throws IOException, SQLException {
		TbClntInfoParam[] info = new TbClntInfoParam[7];
		for (int i = 0; i < info.length; i++) {
			info[i] = new TbClntInfoParam();
			info[i].set(i, i == 6 ? Integer.toString(conv.getCharset()) : "");
		}
		TbMsgAuthReqWithVer req = new TbMsgAuthReqWithVer();
		req.set(2, minor, 0, user, dbname, passwd, info.length, info, 0, null, gwFlag);
		return call(req);
	}

	public TbMsg prepare(String sql) throws IOException, SQLException {
		TbMsgPrepare req = new TbMsgPrepare();
		req.set(sql);
		return call(req);
	}

	public TbMsg execute(int csr, TbBindparam... binds) throws IOException, SQLException {
		byte[] ppid = ppids.get(csr);
		if (ppid == null) {
			GWCommon.int2bytes(csr, ppid = new byte[8], 0, 8);
		}
		TbMsgExecute req = new TbMsgExecute();
		req.set(ppid, 0, 0, binds.length, binds);
		return call(req);
	}

	public TbMsg execdir(String sql) throws IOException, SQLException {
		TbMsgExecdir req = new TbMsgExecdir();
		req.set(0, 0, sql);
		return call(req);
	}

	public TbMsg prepexec(String sql, TbBindparam... binds) throws IOException, SQLException {
		TbMsgPrepareExecute req = new TbMsgPrepareExecute();
		req.set(sql, 0, 0, binds.length, binds);
		return call(req);
	}

	/** A fetch reply (TbMsgFetchReply2 with its row chunk) or an error reply; see rows. */
	public TbMsg fetch(int csr, int chunks) throws IOException, SQLException {
		TbMsgFetch req = new TbMsgFetch();
		req.set(csr, chunks);
		return call(req);
	}

	/** All rows in one message, binds row after row. */
	public TbMsg batch(String sql, int rows, TbBindparam... binds) throws IOException, SQLException {
		TbMsgPrepareBatchupdate req = new TbMsgPrepareBatchupdate();
		req.set(sql, rows, rows, binds.length / rows, 0, binds.length, binds);
		return call(req);
	}

	public TbMsg commit() throws IOException, SQLException {
		return call(new TbMsgCommit());
	}

	public TbMsg rollback(String savepoint) throws IOException, SQLException {
		TbMsgRollback req = new TbMsgRollback();
		req.set(savepoint);
		return call(req);
	}

	public TbMsg closeCursor(int csr) throws IOException, SQLException {
		TbMsgCloseCsr req = new TbMsgCloseCsr();
		req.set(csr);
		return call(req);
	}

	public TbMsg ping(int flag) throws IOException, SQLException {
		TbMsgTbPing req = new TbMsgTbPing();
		req.set(flag);
		return call(req);
	}

	public TbMsg sesskey() throws IOException, SQLException {
		return call(new TbMsgRequestSesskey());
	}

	public TbMsg begin(String gxid) throws IOException, SQLException {
		TbMsgBeginGtx req = new TbMsgBeginGtx();
		req.set(gxid);
		return call(req);
	}

	public TbMsg prepare2pc(String dbName) throws IOException, SQLException {
		TbMsg2pcPrepare req = new TbMsg2pcPrepare();
		req.set(dbName, 0);
		return call(req);
	}

	public TbMsg commit2pc() throws IOException, SQLException {
		return call(new TbMsg2pcCommit());
	}

	public TbMsg rollback2pc() throws IOException, SQLException {
		return call(new TbMsg2pcRollback());
	}

	/** Statement cancel (65) or session kill (64) of worker tid on the control port, PORT + 1. */
	public void control(int type, int tid) throws IOException, SQLException {
		TbMsgSesskill kill = new TbMsgSesskill();
		TbMsgStmtcancel cancel = new TbMsgStmtcancel();
		kill.set(tid, 0, 0);
		cancel.set(tid, 0, 0);
		StreamBuffer b = new StreamBuffer(64);
		TbStreamDataWriter writer = new TbStreamDataWriter(b, conv);
		(type == 64 ? kill : cancel).serialize(writer);
		try (Socket s = new Socket(socket.getInetAddress(), socket.getPort() + 1)) {
			s.getOutputStream().write(b.getRawBytes(), 0, writer.getBufferedDataSize());
		}
	}

	/** A message of any type: the 16-byte header, then body as it is. */
	public TbMsg raw(int type, byte[] body) throws IOException, SQLException {
		byte[] msg = new byte[16 + body.length];
		GWCommon.int2bytes(type, msg, 0, 4);
		GWCommon.int2bytes(body.length, msg, 4, 4);
		System.arraycopy(body, 0, msg, 16, body.length);
		out.write(msg);
		return read();
	}

	public TbMsg call(TbMsg req) throws IOException, SQLException {
		TbStreamDataWriter writer = new TbStreamDataWriter(buf, conv);
		req.serialize(writer);
		out.write(buf.getRawBytes(), 0, writer.getBufferedDataSize());
		return read();
	}

	/** Reads one reply (and the row chunk after a fetch reply). */
	public TbMsg read() throws IOException, SQLException {
		byte[] hdr = new byte[16];
		in.readFully(hdr);
		int type = GWCommon.byte2int(hdr, 0, 4);
		TbMsg reply = switch (type) {
			case 1 -> new TbMsgConnectReply();
			case 4 -> new TbMsgPrepareReply();
			case 8 -> new TbMsgExecuteRsetReply();
			case 9 -> new TbMsgExecuteCountReply();
			case 14 -> new TbMsgExecuteCallReply();
			case 19 -> new TbMsgFetchReply2();
			case 32 -> new TbMsgBatchUpdateReply();
			case 75 -> new TbMsgOkReply();
			case 76 -> new TbMsgEreply();
			case 119 -> new TbMsg2pcRdonlyReply();
			case 138 -> new TbMsgDblinkLogonReply();
			case 139 -> new TbMsgSessInfoReply();
			case 283 -> new TbMsgSesskeyReply();
			default -> throw new SQLException("unknown reply type " + type);
		};
		int bodySize = GWCommon.byte2int(hdr, 4, 4);
		buf.init(bodySize);
		in.readFully(buf.getRawBytes(), 0, bodySize);
		buf.setCurDataSize(bodySize);
		reply.deserialize(new TbStreamDataReader(buf, conv));
		if (reply instanceof TbMsgFetchReply2 f && f.rowCnt > 0) {
			in.readFully(f.rsetChunk = new byte[f.rowChunkSize]);
		} else if (reply instanceof TbMsgPrepareReply p) {
			columns.put(Integer.valueOf(p.csrKey), p.colDesc);
			ppids.put(Integer.valueOf(p.csrKey), p.ppid);
		} else if (reply instanceof TbMsgExecuteRsetReply r) {
			columns.put(r.csrId, r.colDesc);
			ppids.putIfAbsent(r.csrId, r.ppid);
		}
		return reply;
	}

	public TbColumnDesc[] columns(int csr) {
		return columns.get(csr);
	}

	/** The rows of a fetch reply on cursor csr: Java values, null for NULL. */
	public List<Object[]> rows(int csr, TbMsgFetchReply2 reply) throws SQLException {
		TbColumnDesc[] cols = columns.get(csr);
		List<Object[]> rows = new ArrayList<>();
		byte[] c = reply.rsetChunk;
		int p = 1; // after the 'G' block header
		for (int r = 0; r < reply.rowCnt; r++) {
			p += 3; // row piece header
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				int len = c[p] & 0xFF, hdr = 1;
				if (cols[i].dataType == 1 && len > 0) { // a number carries its own length byte
					hdr = 0;
					len++;
				} else if (len > 250) {
					len = GWCommon.byte2int(c, p + 1, 2);
					hdr = 3;
				}
				row[i] = len == 0 ? null : value(cols[i].dataType, c, p + hdr, len);
				p += hdr + len;
			}
			rows.add(row);
		}
		return rows;
	}

	/** One value in the gateway's form. */
	public Object value(int type, byte[] b, int off, int len) throws SQLException {
		return switch (type) {
			case 1 -> TbNumber.getBigDecimalFromRawBytes(b, off, len);
			case 2, 3, 10 -> conv.getDBDecodedString(b, off, len);
			case 18, 19 -> conv.getDBDecodedNString(b, off, len);
			case 5 -> conv.dateFromBytes(b, off);
			case 6 -> conv.timeFromBytes(b, off);
			case 7 -> conv.timestampFromBytes(b, off);
			default -> Arrays.copyOfRange(b, off, off + len);
		};
	}

	/** A bind parameter from its text form (see the class comment). */
	public TbBindparam bind(String text) throws SQLException {
		int kind = text.startsWith("out:") ? 2 : text.startsWith("inout:") ? 4 : 1;
		String t = kind == 1 ? text : text.substring(text.indexOf(':') + 1);
		int colon = t.indexOf(':');
		String code = colon < 0 ? t : t.substring(0, colon), v = colon < 0 ? null : t.substring(colon + 1);
		int type = List.of("null", "n", "c", "s", "x", "d", "t", "ts").indexOf(code);
		if (type < 0) {
			throw new SQLException("bad bind " + text);
		}
		type = type == 0 ? 3 : type;
		byte[] data = new byte[0];
		if (v != null) {
			GregorianCalendar cal = new GregorianCalendar();
			Timestamp ts = type < 5 ? null
					: Timestamp.valueOf(type == 6 ? "1970-01-01 " + v : v.length() == 10 ? v + " 00:00:00" : v);
			if (ts != null) {
				cal.setTime(ts);
			}
			data = switch (type) {
				case 1 -> TbNumber.toRawBytes(new BigDecimal(v));
				case 4 -> HexFormat.of().parseHex(v);
				case 5 -> conv.fromDate(cal);
				case 6 -> conv.fromTime(cal, ts.getNanos());
				case 7 -> conv.fromTimestamp(cal, ts.getNanos());
				default -> conv.getDBEncodedBytes(v);
			};
		}
		TbBindparam b = new TbBindparam();
		b.set(type << 8 | kind, data, data.length);
		return b;
	}

	public TbBindparam[] binds(String... texts) throws SQLException {
		TbBindparam[] b = new TbBindparam[texts.length];
		for (int i = 0; i < texts.length; i++) {
			b[i] = bind(texts[i].trim());
		}
		return b;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	/** Runs one command line and returns what it prints. */
	public String run(String line) throws IOException, SQLException {
		String[] parts = line.trim().split(" \\| ");
		String[] w = parts[0].trim().split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		TbBindparam[] b = binds(Arrays.copyOfRange(parts, 1, parts.length));
		String[] a = arg.split("\\s+", 2);
		return switch (w[0].toLowerCase()) {
			case "prepare" -> show(prepare(arg), 0);
			case "execute" -> show(execute(Integer.parseInt(arg), b), 0);
			case "execdir" -> show(execdir(arg), 0);
			case "prepexec" -> show(prepexec(arg, b), 0);
			case "fetch" -> show(fetch(Integer.parseInt(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : 1),
					Integer.parseInt(a[0]));
			case "batch" -> show(batch(a[1], Integer.parseInt(a[0]), b), 0);
			case "commit" -> show(commit(), 0);
			case "rollback" -> show(rollback(arg), 0);
			case "close" -> show(closeCursor(Integer.parseInt(arg)), 0);
			case "ping" -> show(ping(arg.isEmpty() ? 0 : Integer.parseInt(arg)), 0);
			case "sesskey" -> show(sesskey(), 0);
			case "begin" -> show(begin(arg), 0);
			case "prepare2pc" -> show(prepare2pc(arg), 0);
			case "commit2pc" -> show(commit2pc(), 0);
			case "rollback2pc" -> show(rollback2pc(), 0);
			case "cancel", "kill" -> {
				control(w[0].equalsIgnoreCase("kill") ? 64 : 65, Integer.parseInt(arg));
				yield "sent";
			}
			case "raw" -> show(raw(Integer.parseInt(a[0]), HexFormat.of().parseHex(a.length > 1 ? a[1] : "")), 0);
			default -> "unknown command: " + w[0];
		};
	}

	/** A reply as text; csr names the cursor of a fetch reply. */
	public String show(TbMsg m, int csr) throws SQLException {
		StringBuilder s = new StringBuilder();
		if (m instanceof TbMsgEreply e) {
			s.append("ERROR ").append(e.errCode).append(": ").append(e.errMsg);
		} else if (m instanceof TbMsgOkReply) {
			s.append("OK");
		} else if (m instanceof TbMsgConnectReply c) {
			s.append("connected: ").append(c.productName).append(' ').append(c.productVersion)
					.append(", protocol ").append(c.protocolMajor).append(", charset ").append(c.charset);
		} else if (m instanceof TbMsgDblinkLogonReply l) {
			s.append("logged on: gateway ").append(l.gwid).append(' ').append(l.progName).append(", tid ").append(l.tid);
		} else if (m instanceof TbMsgSessInfoReply si) {
			s.append("session info:");
			for (TbNlsParam p : si.nlsData) {
				s.append(' ').append(p.nlsParamId).append('=').append(p.nlsParamVal);
			}
		} else if (m instanceof TbMsgPrepareReply p) {
			s.append("prepared csr ").append(p.csrKey).append(columnsText(p.colDesc));
		} else if (m instanceof TbMsgExecuteRsetReply r) {
			s.append("result set csr ").append(r.csrId).append(columnsText(r.colDesc));
		} else if (m instanceof TbMsgExecuteCountReply c) {
			s.append(c.affectedCnt).append(" row(s) affected");
		} else if (m instanceof TbMsgBatchUpdateReply bu) {
			s.append("batch counts:");
			for (TbAffectedCnt c : bu.affectedCnt) {
				s.append(' ').append(c.cnt);
			}
		} else if (m instanceof TbMsgFetchReply2 f) {
			for (Object[] row : f.rowCnt > 0 ? rows(csr, f) : List.<Object[]>of()) {
				s.append('|');
				for (Object v : row) {
					s.append(' ').append(v instanceof byte[] x ? "0x" + HexFormat.of().formatHex(x) : v).append(" |");
				}
				s.append('\n');
			}
			s.append(f.rowCnt).append(" row(s), ").append(f.isFetchCompleted == 1 ? "complete" : "more");
		} else if (m instanceof TbMsgExecuteCallReply call) {
			s.append("out params:");
			for (TbOutParam p : call.paramData == null ? new TbOutParam[0] : call.paramData) {
				Object v = p.dataValueLen == 0 ? null : p.dataType == 5 // a DATE with its time of day
						? conv.timestampFromDateBytes(p.dataValue, 0, p.dataValueLen) : value(p.dataType, p.dataValue, 0, p.dataValueLen);
				s.append(' ').append(v instanceof byte[] x ? "0x" + HexFormat.of().formatHex(x) : v);
			}
		} else if (m instanceof TbMsg2pcRdonlyReply) {
			s.append("read-only");
		} else if (m instanceof TbMsgSesskeyReply k) {
			s.append("session key: '").append(k.sesskey).append('\'');
		} else {
			s.append("reply type ").append(m.getMsgType());
		}
		return s.toString();
	}

	private static String columnsText(TbColumnDesc[] cols) {
		StringBuilder s = new StringBuilder(", ").append(cols.length).append(" column(s)");
		for (TbColumnDesc c : cols) {
			s.append("\n  ").append(c.name).append(' ').append(c.dataType).append('(').append(c.precision)
					.append(',').append(c.scale).append(") max ").append(c.maxSize);
		}
		return s.toString();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.out.println("usage: GatewayClient HOST:PORT USER PASSWORD DBNAME [charset=ID] [flag=GWFLAG] [minor=N] [COMMAND ...]");
			return;
		}
		Map<String, Integer> opt = new HashMap<>(Map.of("charset", 2, "flag", 3, "minor", 0));
		List<String> commands = new ArrayList<>();
		for (int i = 4; i < args.length; i++) {
			String k = args[i].split("=")[0];
			if (opt.containsKey(k) && args[i].startsWith(k + "=")) {
				opt.put(k, Integer.valueOf(args[i].substring(k.length() + 1)));
			} else {
				commands.add(args[i]);
			}
		}
		String[] hostPort = args[0].split(":");
		try (GatewayClient client = new GatewayClient(hostPort[0], Integer.parseInt(hostPort[1]), opt.get("charset"))) {
			System.out.println(client.show(client.connectReply, 0));
			System.out.println(client.show(client.auth(args[1], args[2], args[3], opt.get("minor"), opt.get("flag")), 0));
			BufferedReader stdin = commands.isEmpty() ? new BufferedReader(new InputStreamReader(System.in)) : null;
			for (int i = 0; ; i++) {
				String line = stdin == null ? (i < commands.size() ? commands.get(i) : null) : stdin.readLine();
				if (line == null || line.trim().equals("quit")) {
					break;
				}
				if (line.isBlank()) {
					continue;
				}
				System.out.println("> " + line);
				try {
					System.out.println(client.run(line));
				} catch (IOException e) {
					System.out.println("connection closed: " + e);
					break;
				} catch (SQLException | RuntimeException e) {
					System.out.println("bad command: " + e.getMessage());
				}
			}
		}
	}
}
