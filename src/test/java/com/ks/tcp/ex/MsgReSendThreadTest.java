package com.ks.tcp.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.jupiter.api.Test;

import com.ks.tcp.MessageInfo;
import com.ks.tcp.WriteBuffer;

class MsgReSendThreadTest {

	static MessageInfo msg(int id, String text) {
		MessageInfo m = new MessageInfo();
		m.setId(id);
		m.setMessages(text);
		m.setSendTime(System.currentTimeMillis());
		return m;
	}

	@Test
	void resendsUntilAckOrCount() throws Exception {
		try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
				SocketChannel client = SocketChannel.open(server.getLocalAddress());
				SocketChannel peer = server.accept()) {
			ExWriteBuffer wBuff = new ExWriteBuffer();
			wBuff.setClientsMap("c1", client);
			wBuff.setResTimeOut(100);
			wBuff.setReSendCount(1);
			MsgReSendThread td = new MsgReSendThread(wBuff);

			wBuff.reSend("c1", msg(1, "01"));
			td.run(); // not timed out yet
			Thread.sleep(150);
			td.run(); // resent, reSendNum 1
			Thread.sleep(150);
			td.run(); // resent, reSendNum 2
			Thread.sleep(150);
			td.run(); // past reSendCount: dropped
			assertEquals(0, wBuff.reSendBuffHt.get("c1").size());

			wBuff.reSend("c1", msg(2, "02"));
			Thread.sleep(150);
			wBuff.setLastAckTime("c1");
			td.run(); // acknowledged after it was sent: dropped, not sent
			assertEquals(0, wBuff.reSendBuffHt.get("c1").size());

			client.close();
			ByteBuffer got = ByteBuffer.allocate(10);
			while (peer.read(got) >= 0) {
			}
			assertEquals(2, got.position());
			assertEquals(1, got.get(0));
			assertEquals(1, got.get(1));
		}
	}

	@Test
	void clearedSentMessageIsNotResent() throws Exception {
		WriteBuffer wb = new WriteBuffer();
		wb.setReSendFlg(true);
		wb.setResTimeOut(50);
		wb.putSendData("c1", msg(7, "01"));
		assertNotNull(wb.readSendData("c1"));
		assertNotNull(wb.getSendedMsg(7));
		wb.clearSendedMsgByKey("7");
		assertNull(wb.getSendedMsg(7));
		Thread.sleep(100);
		assertNull(wb.readSendData("c1"));
	}
}
