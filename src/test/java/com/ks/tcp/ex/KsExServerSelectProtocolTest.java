/*
 * Tests KsExServerSelectProtocol and TestSelectProtocol through TcpTestSupport.Server. It covers
 * three areas: queued, direct and broadcast sends through ExWriteBuffer; closing clients; and how
 * the white list, black list and protocol list rules take or refuse clients. Clients bind to
 * different 127.0.0.x addresses, so each is its own IP. Under PROTOCOL_LIST, a client's first byte
 * decides its id.
 */
package com.ks.tcp.ex;

import static com.ks.tcp.TcpTestSupport.msg;
import static com.ks.tcp.TcpTestSupport.readBytes;
import static com.ks.tcp.TcpTestSupport.readFor;
import static com.ks.tcp.TcpTestSupport.readsBig;
import static com.ks.tcp.TcpTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.ks.tcp.TcpTestSupport;
import com.ks.tcp.TcpTestSupport.Server;
import com.ks.tcp.ValidationRules.Rules;
import com.ks.tcp.test.TestSelectProtocol;
import com.ks.util.KsConvert;

class KsExServerSelectProtocolTest {

	@Test
	void sendsQueuedAndDirectMessagesAndClosesClients() throws Exception {
		KsExServerSelectProtocol sp = new KsExServerSelectProtocol();
		sp.setSelectionKey(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
		ExWriteBuffer wBuff = sp.getwBuff();
		try (Server s = new Server(sp); Socket c2 = s.client("127.0.0.2"); Socket c3 = s.client("127.0.0.3")) {
			// The clients map is keyed by IP here, and both clients must be in it before sending.
			waitFor(() -> wBuff.getClientsMap().size() == 2);
			wBuff.putSendData("127.0.0.2", msg(1, "01"));
			assertEquals("01", readBytes(c2, 1));
			wBuff.putSendData("127.0.0.2", msg(4, TcpTestSupport.BIG));
			assertTrue(readsBig(c2));
			// A direct send returns true when the client is known, and the byte follows at once.
			assertTrue(wBuff.send("127.0.0.3", msg(2, "02")));
			assertEquals("02", readBytes(c3, 1));
			// sendAll writes the same message to every client in the map.
			wBuff.sendAll(msg(3, "03"));
			assertEquals("03", readBytes(c2, 1));
			assertEquals("03", readBytes(c3, 1));

			wBuff.closeClient("127.0.0.2");
			assertEquals("-1", readFor(c2, 3000));
			wBuff.closeClientAll();
			assertEquals("-1", readFor(c3, 3000));
			// After closeClient and closeClientAll, the clients map is empty.
			assertEquals(0, wBuff.getClientsMap().size());
		}
	}

	@Test
	void validationRulesTakeOrRefuseClients() throws Exception {
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("127.0.0.2", "ID1");
		for (Rules rule : new Rules[] { Rules.WHITE_LIST, Rules.BLACK_LIST, Rules.PROTOCOL_LIST }) {
			TestSelectProtocol sp = new TestSelectProtocol();
			sp.setValidationRules(rule, list);
			sp.setiRecognition(TcpTestSupport.FIRST_BYTE_ID);
			try (Server s = new Server(sp); Socket listed = s.client("127.0.0.2"); Socket other = s.client("127.0.0.3")) {
				// Under PROTOCOL_LIST, the listed client is taken because its first byte 01 names
				// ID1.
				Socket taken = rule == Rules.BLACK_LIST ? other : listed;
				Socket refused = rule == Rules.BLACK_LIST ? listed : other;
				// under PROTOCOL_LIST the first message names the client: 01 is ID1, 02 is unknown
				refused.getOutputStream().write(KsConvert.strToByte("02"));
				assertEquals("-1", readFor(refused, 3000), rule.getName());
				taken.getOutputStream().write(KsConvert.strToByte("01 05"));
				Thread.sleep(200);
				// The taken client's full message is stored, and an unknown key still gives an
				// empty buffer.
				assertEquals("01 05", KsConvert.byteArrayToDecimalString(sp.getrBuff().readData().array()), rule.getName());
				assertEquals(0, sp.getrBuff().getData("none").limit());
				if (rule == Rules.PROTOCOL_LIST) {
					// a recognized client that leaves is forgotten under its address
					String addr = "127.0.0.2:" + taken.getLocalPort();
					assertTrue(sp.getTcpConnectionStatus().existIp(addr));
					taken.close();
					waitFor(() -> !sp.getTcpConnectionStatus().existIp(addr));
				}
			}
		}
	}

	@Test
	void listRulesSendDataQueuedForTheClientId() throws Exception {
		for (Rules rule : new Rules[] { Rules.WHITE_LIST, Rules.BLACK_LIST }) {
			HashMap<String, String> list = new HashMap<String, String>();
			// The white list lists the client's own IP. The black list lists a different IP, so
			// the client is let in.
			list.put(rule == Rules.WHITE_LIST ? "127.0.0.1" : "127.0.0.2", "DEV1");
			TestSelectProtocol sp = new TestSelectProtocol();
			sp.setValidationRules(rule, list);
			sp.setSelectionKey(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			ExWriteBuffer wBuff = sp.getwBuff();
			// a white-listed client goes by its listed id, a client the black list lets in by its IP
			String id = rule == Rules.WHITE_LIST ? "DEV1" : "127.0.0.1";
			try (Server s = new Server(sp); Socket c = s.client("127.0.0.1")) {
				waitFor(() -> wBuff.getClientsMap().containsKey(id));
				wBuff.putSendData(id, msg(1, "01"));
				assertEquals("01", readBytes(c, 1), rule.getName());
				wBuff.closeClient(id);
				// Closing by that same id ends the connection, so the client reads end of stream.
				assertEquals("-1", readFor(c, 3000), rule.getName());
			}
		}
	}
}
