/*
 * Tests KsServerSelectProtocol through TcpTestSupport.Server on real loopback sockets. Clients
 * bind to different 127.0.0.x addresses, so each one counts as its own IP. Tests either write to
 * the server and inspect the read buffer, or queue data in the write buffer and read it from the
 * client socket. Helpers build protocols with write interest or with first-byte recognition.
 */
package com.ks.tcp;

import static com.ks.tcp.TcpTestSupport.msg;
import static com.ks.tcp.TcpTestSupport.readBytes;
import static com.ks.tcp.TcpTestSupport.readFor;
import static com.ks.tcp.TcpTestSupport.readsBig;
import static com.ks.tcp.TcpTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ks.tcp.TcpTestSupport.Server;
import com.ks.tcp.ValidationRules.Rules;
import com.ks.util.KsConvert;

class KsServerSelectProtocolTest {

	/**
	 * The 200 ms pause lets the listen loop, polling every 50 ms, read the bytes before the test
	 * asserts.
	 */
	static void send(Socket c, String hex) throws Exception {
		OutputStream out = c.getOutputStream();
		out.write(KsConvert.strToByte(hex));
		Thread.sleep(200);
	}

	/** A server protocol with OP_WRITE in its interest set, so that queued data goes out. */
	static KsServerSelectProtocol writing() {
		KsServerSelectProtocol sp = new KsServerSelectProtocol();
		sp.setSelectionKey(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
		return sp;
	}

	/** A PROTOCOL_LIST protocol that names clients by their first byte and knows ID1. */
	static KsServerSelectProtocol recognizing() {
		KsServerSelectProtocol sp = new KsServerSelectProtocol();
		sp.setValidationRule(Rules.PROTOCOL_LIST);
		sp.setiRecognition(TcpTestSupport.FIRST_BYTE_ID);
		// Only ID1 is known, so a client whose first byte is 02 gets the id ID2 and is not taken.
		sp.getTcpConnectionStatus().setClientIdSet(new HashSet<String>(Arrays.asList("ID1")));
		return sp;
	}

	static String read(ReadBuffer rBuff) {
		ByteBuffer bb = rBuff.readData();
		// Turns the whole backing array into decimal text, so an empty buffer gives "".
		return KsConvert.byteArrayToDecimalString(bb.array());
	}

	@Test
	void keepsReceivedDataBySaveModeOrReplies() throws Exception {
		KsServerSelectProtocol sp = new KsServerSelectProtocol();
		try (Server s = new Server(sp); Socket c = s.client("127.0.0.1")) {
			ReadBuffer rBuff = sp.getrBuff();
			send(c, "01 02");
			send(c, "03");
			// By default two separate reads are appended: 01 02 then 03 gives 01 02 03.
			assertEquals("01 02 03", read(rBuff));
			sp.setAppend(false);
			send(c, "01 02");
			send(c, "03");
			// With appending off, each read replaces the last, so only 03 is left.
			assertEquals("03", read(rBuff));

			sp.setSaveMode(2);
			send(c, "04 05");
			List<ByteBuffer> org = rBuff.getOrgDataList();
			assertEquals(1, org.size());
			// Save mode 2 keeps each raw read as its own ByteBuffer in the original-data list.
			assertEquals("04 05", KsConvert.byteArrayToDecimalString(org.get(0).array()));

			sp.setSaveMode(3);
			send(c, "06 07");
			sp.setBinary(false);
			send(c, "41 42");
			List<String> list = rBuff.getDataList();
			assertEquals(2, list.size());
			// Save mode 3 stores strings followed by a timestamp. In binary mode the bytes appear
			// as decimal text.
			assertTrue(list.get(0).matches("06 07\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), list.get(0));
			// With binary off, the bytes are stored as characters, so 41 42 is kept as AB.
			assertTrue(list.get(1).matches("AB\\d{4}-.*"), list.get(1));

			sp.setResponse(new KsImmediateResponse());
			c.getOutputStream().write(KsConvert.strToByte("08 09"));
			assertEquals("08 09", readBytes(c, 2));
			// Once a responder is set, the test expects that nothing new is stored in the data
			// list.
			assertEquals(0, rBuff.getDataList().size());
			// An unknown key gives an empty buffer, with limit 0, rather than null.
			assertEquals(0, rBuff.getData("none").limit());
		}
	}

	@Test
	void sendsQueuedDataByPriorityAndHonoursPauseLockAndClose() throws Exception {
		KsServerSelectProtocol sp = writing();
		WriteBuffer wBuff = sp.getwBuff();
		try (Server s = new Server(sp); Socket c = s.client("127.0.0.1")) {
			// The client must be registered as online under its IP before data can be queued for
			// it.
			waitFor(() -> wBuff.getOnlineClientAddr("127.0.0.1") != null);
			wBuff.setMsgPause(true);
			MessageInfo low = msg(10, "0A");
			low.setPriority(MessageInfo.LOWEST);
			MessageInfo high = msg(10, "0B");
			high.setPriority(MessageInfo.HIGHEST);
			wBuff.putSendData("127.0.0.1", low);
			wBuff.putSendData("127.0.0.1", high);
			// While paused, nothing goes out within 300 ms.
			assertEquals("", readFor(c, 300));
			wBuff.setMsgPause(false);
			// Both messages have id 10. HIGHEST goes first, so 0B (11) arrives before 0A (10).
			assertEquals("11 10", readBytes(c, 2));

			wBuff.setMsgLock(true);
			wBuff.putSendData("127.0.0.1", msg(1, "01"));
			wBuff.setMsgLock(false);
			wBuff.putSendData("127.0.0.1", msg(2, "02"));
			// The message queued under the lock does not go out ahead of 02.
			assertEquals("02", readBytes(c, 1));
			wBuff.putSendData("127.0.0.1", msg(3, null));
			wBuff.putSendData("127.0.0.1", msg(4, TcpTestSupport.BIG));
			// readsBig checks from the first byte onward, so the null-text message must have added
			// nothing.
			assertTrue(readsBig(c));

			wBuff.setCloseClientId("127.0.0.1");
			// The server closes the socket, so the client reads end of stream, shown as -1.
			assertEquals("-1", readFor(c, 3000));
		}
	}

	@Test
	void massSendReachesEveryClient() throws Exception {
		KsServerSelectProtocol sp = writing();
		WriteBuffer wBuff = sp.getwBuff();
		wBuff.setIsmass(true);
		try (Server s = new Server(sp); Socket c2 = s.client("127.0.0.2"); Socket c3 = s.client("127.0.0.3")) {
			waitFor(() -> wBuff.getOnlineClientMap().size() == 2);
			Thread.sleep(100); // a mass send goes to the channels the selector has seen writable
			// With mass sending on, one queued message goes to every online client. 0C is 12 in
			// decimal.
			wBuff.setSendMsg(msg(1, "0C"));
			assertEquals("12", readBytes(c2, 1));
			assertEquals("12", readBytes(c3, 1));
		}
	}

	@Test
	void resendsUntilReSendCount() throws Exception {
		KsServerSelectProtocol sp = writing();
		WriteBuffer wBuff = sp.getwBuff();
		wBuff.setReSendFlg(true);
		wBuff.setResTimeOut(200);
		wBuff.setReSendCount(2);
		try (Server s = new Server(sp); Socket c = s.client("127.0.0.1")) {
			waitFor(() -> wBuff.getOnlineClientAddr("127.0.0.1") != null);
			wBuff.putSendData("127.0.0.1", msg(1, "01"));
			// A resend count of 2 gives one send plus two resends, so 01 arrives three times, 200
			// ms apart.
			assertEquals("01 01 01", readBytes(c, 3));
			// After the last resend, nothing more arrives.
			assertEquals("", readFor(c, 800));
		}
	}

	@Test
	void whiteAndBlackListsTakeOrRefuseListedIps() throws Exception {
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("127.0.0.2", "c2");
		for (Rules rule : new Rules[] { Rules.WHITE_LIST, Rules.BLACK_LIST }) {
			KsServerSelectProtocol sp = new KsServerSelectProtocol();
			sp.setValidationRule(rule);
			sp.getTcpConnectionStatus().setIp(list);
			try (Server s = new Server(sp); Socket listed = s.client("127.0.0.2"); Socket other = s.client("127.0.0.3")) {
				// The white list takes only the listed IP. The black list takes every IP except
				// the listed one.
				Socket taken = rule == Rules.WHITE_LIST ? listed : other;
				Socket refused = rule == Rules.WHITE_LIST ? other : listed;
				// A refused client is closed by the server, so it reads end of stream.
				assertEquals("-1", readFor(refused, 3000), rule.getName());
				send(taken, "01");
				assertEquals("01", read(sp.getrBuff()), rule.getName());
			}
		}
	}

	@Test
	void blackListSendsQueuedDataToATakenClientByItsIp() throws Exception {
		KsServerSelectProtocol sp = writing();
		sp.setValidationRule(Rules.BLACK_LIST);
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("127.0.0.2", "BAD");
		sp.getTcpConnectionStatus().setIp(list);
		WriteBuffer wBuff = sp.getwBuff();
		try (Server s = new Server(sp); Socket c = s.client("127.0.0.1")) {
			wBuff.putSendData("127.0.0.1", msg(1, "5A 01"));
			// The unlisted client is taken and addressed by its IP. 5A 01 arrives as 90 01 in
			// decimal.
			assertEquals("90 01", readBytes(c, 2));
			wBuff.setCloseClientId("127.0.0.1");
			assertEquals("-1", readFor(c, 3000));
			try (Socket again = s.client("127.0.0.1")) {
				wBuff.putSendData("127.0.0.1", msg(2, "5A 02"));
				// After a close and reconnect from the same IP, data queued under that IP reaches
				// the new socket.
				assertEquals("90 02", readBytes(again, 2));
			}
		}
	}

	@Test
	void protocolListTakesRecognizedClientsOnly() throws Exception {
		KsServerSelectProtocol sp = recognizing();
		try (Server s = new Server(sp); Socket known = s.client("127.0.0.2"); Socket unknown = s.client("127.0.0.3")) {
			send(unknown, "02 03");
			// The unknown client's data is not stored.
			assertEquals("", read(sp.getrBuff()));
			send(known, "01 05"); // the recognizer reads only 01
			// The recognizer consumes only the first byte, yet the stored data starts again from
			// 01.
			assertEquals("01 05", read(sp.getrBuff()));
			// The recognized id maps to the bare IP, with no port.
			assertEquals("127.0.0.2", sp.getwBuff().getOnlineClientAddr("ID1"));
		}
	}

	@Test
	void protocolListTellsTheResponderTheRecognizedId() throws Exception {
		KsServerSelectProtocol sp = recognizing();
		sp.setResponse(new KsImmediateResponse() {
			public ByteBuffer response(ByteBuffer rBuff) {
				return ByteBuffer.wrap(getClientId().getBytes());
			}
		});
		String id = KsConvert.byteArrayToDecimalString("ID1".getBytes());
		try (Server s = new Server(sp); Socket c = s.client("127.0.0.2")) {
			c.getOutputStream().write(KsConvert.strToByte("01")); // recognized
			// The responder replies with the recognized id, compared as the decimal text of "ID1".
			assertEquals(id, readBytes(c, 3));
			c.getOutputStream().write(KsConvert.strToByte("02")); // known already
			// The id stays set for later messages, even though 02 alone would name ID2.
			assertEquals(id, readBytes(c, 3));
		}
	}
}
