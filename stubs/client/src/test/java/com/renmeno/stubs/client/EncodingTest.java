package com.renmeno.stubs.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renmeno.tibero.gateway.msg.TbMsgExecuteRsetReply;
import com.renmeno.tibero.gateway.msg.rset.TbMsgFetchReply2;
import com.renmeno.tibero.gateway.server.Server;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Text in each ENCODING goes in as a bind value and comes back in rows; PostgreSQL gets it as UTF-8. */
class EncodingTest {

	@ParameterizedTest
	@CsvSource({ "ASCII, 1, plain text", "UTF-8, 2, 한글 日本語", "EUC-KR, 3, 한글 텍스트", "UTF-16, 4, 한글 日本語",
			"MS949, 5, 똠방각하 한글", "Shift-JIS, 6, 日本語のカナ ｶﾅ",
			"UTF-8, 3, 한글 텍스트" }) // the charset id of the auth request wins over ENCODING
	void textRoundTrips(String encoding, int charset, String text) throws Exception {
		int port = GatewaySessionTest.freePortPair();
		Server server = GatewaySessionTest.start(port, "ENCODING", encoding);
		try (GatewayClient gw = new GatewayClient("127.0.0.1", port, charset)) {
			assertEquals(encoding.equals("UTF-8") ? 2 : charset, gw.connectReply.charset);
			gw.auth("gw", "gw", GatewaySessionTest.DB, 0, 3);
			int csr = ((TbMsgExecuteRsetReply) gw.prepexec("SELECT v, CAST(v AS bytea) FROM (SELECT CAST(:1 AS varchar) AS v) t",
					gw.binds("s:" + text))).csrId;
			assertArrayEquals(new Object[] { text, text.getBytes(UTF_8) }, gw.rows(csr, (TbMsgFetchReply2) gw.fetch(csr, 1)).get(0));
		} finally {
			server.stopServer();
		}
	}
}
