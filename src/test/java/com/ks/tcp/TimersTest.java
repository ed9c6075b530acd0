package com.ks.tcp;

import static com.ks.tcp.TcpTestSupport.msg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.ks.tcp.ex.ExWriteBuffer;
import com.ks.tcp.ex.MsgHeartbeatThread;
import com.ks.tcp.ex.MsgScheSendThread;

class TimersTest {

	@Test
	void heartbeatRunsWhileTheServerIsOpen() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		KsTcpServerSocket ts = new KsTcpServerSocket("127.0.0.1", TcpTestSupport.freePort());
		ts.addListener(new HeartbeatHandler(1, runs::incrementAndGet));
		ts.connect();
		Thread.sleep(2300);
		ts.close();
		int atClose = runs.get();
		assertTrue(atClose >= 2, "runs " + atClose);
		Thread.sleep(1200);
		assertEquals(atClose, runs.get());
	}

	@Test
	void reSendHandlerRunsAtItsIntervalUntilClose() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		KsTcpReSendHandler handler = new KsTcpReSendHandler(50, runs::incrementAndGet);
		handler.listen();
		Thread.sleep(300);
		handler.close();
		int atClose = runs.get();
		assertTrue(atClose >= 4, "runs " + atClose);
		Thread.sleep(200);
		assertEquals(atClose, runs.get());
	}

	@Test
	void scheduledThreadsSendOnTime() throws Exception {
		SocketChannel[] ch = TcpTestSupport.pair();
		ExWriteBuffer wBuff = new ExWriteBuffer();
		wBuff.setClientsMap("c1", ch[0]);
		ch[1].configureBlocking(false);

		// MsgHeartbeatThread: once pingIntv-1 s have passed since the last send
		wBuff.scheSingleSend("c1", msg(1, "FF"));
		MsgHeartbeatThread heartbeat = new MsgHeartbeatThread(wBuff, 2);
		heartbeat.run();
		heartbeat.run();
		assertEquals(1, received(ch[1]));
		Thread.sleep(1050);
		heartbeat.run();
		assertEquals(1, received(ch[1]));

		// MsgScheSendThread: at the schedule time, then at the interval
		MessageInfo m = msg(2, "01");
		m.setScheduleTime(System.currentTimeMillis() + 300);
		m.setIntvTime(500);
		wBuff.scheSend("c1", m);
		MsgScheSendThread sche = new MsgScheSendThread(wBuff);
		sche.run();
		assertEquals(0, received(ch[1]));
		Thread.sleep(350);
		sche.run();
		sche.run();
		assertEquals(1, received(ch[1]));
		Thread.sleep(550);
		sche.run();
		assertEquals(1, received(ch[1]));
		ch[0].close();
		ch[1].close();
	}

	static int received(SocketChannel peer) throws Exception {
		Thread.sleep(50);
		return peer.read(ByteBuffer.allocate(16));
	}
}
