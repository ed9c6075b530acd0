/*
 * Exercises the resend path of ExWriteBuffer and the pending-message bookkeeping of WriteBuffer.
 * The first test calls MsgReSendThread.run() by hand on one end of a connected socket pair, with a
 * 100 ms response timeout and a resend count of 2. It then reads everything that reached the other
 * end. The second test checks that a sent message cleared by its key is not handed out again once
 * the timeout has passed.
 */
package com.ks.tcp.ex;

import static com.ks.tcp.TcpTestSupport.msg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.ks.tcp.TcpTestSupport;
import com.ks.tcp.WriteBuffer;
import com.ks.util.KsConvert;

class MsgReSendThreadTest {

	@Test
	void resendsUntilAckOrCount() throws Exception {
		SocketChannel[] ch = TcpTestSupport.pair();
		ExWriteBuffer wBuff = new ExWriteBuffer();
		wBuff.setClientsMap("c1", ch[0]);
		wBuff.setResTimeOut(100);
		wBuff.setReSendCount(2);
		MsgReSendThread td = new MsgReSendThread(wBuff);

		wBuff.reSend("c1", msg(1, "01"));
		td.run(); // not timed out yet
		for (int i = 0; i < 3; i++) {
			Thread.sleep(150);
			td.run(); // resent twice, then dropped
		}
		// After three timed-out runs, nothing is left queued for c1.
		assertEquals(0, wBuff.reSendBuffHt.get("c1").size());

		wBuff.reSend("c1", msg(2, "02"));
		Thread.sleep(150);
		// The acknowledgement time is set after the message was queued, which is why the next run
		// discards it.
		wBuff.setLastAckTime("c1");
		td.run(); // acknowledged after it was sent: dropped, not sent
		assertEquals(0, wBuff.reSendBuffHt.get("c1").size());

		ch[0].close();
		ByteBuffer got = ByteBuffer.allocate(10);
		// The read only reaches end of stream because ch[0] was closed just before. got holds at
		// most 10 bytes.
		while (ch[1].read(got) >= 0) {
		}
		ch[1].close();
		// Only the bytes up to the buffer position are compared. Two bytes of value 1 came from
		// message 01, and none came from message 02.
		assertEquals("01 01", KsConvert.byteArrayToDecimalString(Arrays.copyOf(got.array(), got.position())));
	}

	@Test
	void clearedSentMessageIsNotResent() throws Exception {
		WriteBuffer wb = new WriteBuffer();
		// With the resend flag on, a message that has been read out is still kept under its
		// number, so getSendedMsg(7) finds it.
		wb.setReSendFlg(true);
		wb.setResTimeOut(50);
		wb.putSendData("c1", msg(7, "01"));
		assertNotNull(wb.readSendData("c1"));
		assertNotNull(wb.getSendedMsg(7));
		// The key is the message number as text.
		wb.clearSendedMsgByKey("7");
		assertNull(wb.getSendedMsg(7));
		Thread.sleep(100);
		// The sleep outlasts the 50 ms timeout, yet nothing comes back because the entry was
		// cleared.
		assertNull(wb.readSendData("c1"));
	}
}
