/*
 * Checks the sample heartbeat thread and the sample write buffer together. TestHeartbeatThread
 * takes its client map and the buffer's online and acknowledgement state. For the clients set up
 * here, only the one that is both online and acknowledged gets the ping queued, and the one that
 * is online but unacknowledged is the one marked to close. The second test checks per-client
 * first-in-first-out order and the handling of a message without text.
 */
package com.ks.tcp.test;

import static com.ks.tcp.TcpTestSupport.msg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.ks.util.KsConvert;

class SampleClassesTest {

	@Test
	void heartbeatPingsAcknowledgedOnlineClientsAndClosesTheOthers() throws Exception {
		TestWriteBuffer wb = new TestWriteBuffer();
		wb.setOnlineClient("a", "127.0.0.2");
		wb.setOnlineClient("b", "127.0.0.3");
		// c is acknowledged but never set online, so the test expects it neither pinged nor marked
		// to close.
		wb.setLastAckTime("a");
		wb.setLastAckTime("c"); // acknowledged, but not online
		HashMap<String, String> clients = new HashMap<String, String>();
		clients.put("a", "127.0.0.2");
		clients.put("b", "127.0.0.3");
		clients.put("c", "127.0.0.4");
		TestHeartbeatThread td = new TestHeartbeatThread(60000);
		td.setWriteBuffer(wb);
		td.setClientMp(clients);
		td.setPingMsg("FF");
		// run() is called on the test thread, so its effects can be checked as soon as it returns.
		td.run();

		assertEquals("b", wb.getCloseClientId());
		// The ping text FF is queued as the single byte 255.
		assertEquals("255", KsConvert.byteArrayToDecimalString(wb.readSendData("a").array()));
		assertNull(wb.readSendData("b"));
		assertNull(wb.readSendData("c"));
	}

	@Test
	void writeBufferSendsFirstInFirstOut() throws Exception {
		TestWriteBuffer wb = new TestWriteBuffer();
		wb.setOnlineClient("a", "127.0.0.2");
		wb.putSendData("a", msg(0, null)); // a message with no text is dropped
		wb.putSendData("a", msg(9, "09"));
		wb.putSendData("a", msg(1, "01"));
		// The first read yields null. The two real messages then come out in the order they were
		// put.
		assertNull(wb.readSendData("a"));
		assertEquals("09", KsConvert.byteArrayToDecimalString(wb.readSendData("a").array()));
		assertEquals("01", KsConvert.byteArrayToDecimalString(wb.readSendData("a").array()));
		assertNull(wb.readSendData("a"));
	}
}
