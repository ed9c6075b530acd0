/*
 * Tests the timer parts of the TCP layer. HeartbeatHandler as a socket listener or run on its own,
 * KsTcpReSendHandler, and the MsgHeartbeatThread and MsgScheSendThread tasks of ExWriteBuffer.
 * Handlers count runs through an AtomicInteger. Each test checks that runs happen during the
 * expected window and stop after close. The send tasks use a connected channel pair, and count the
 * bytes that reach the non-blocking peer end.
 */
package com.ks.tcp;

import static com.ks.tcp.TcpTestSupport.msg;
import static com.ks.tcp.TcpTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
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
		// The listener's heartbeat starts with connect and must stop with close.
		ts.addListener(new HeartbeatHandler(1, runs::incrementAndGet));
		ts.connect();
		Thread.sleep(2300);
		ts.close();
		int atClose = runs.get();
		// With an interval argument of 1, at least two runs are expected in about 2.3 s.
		assertTrue(atClose >= 2, "runs " + atClose);
		Thread.sleep(1200);
		// No run may happen in the 1.2 s after close.
		assertEquals(atClose, runs.get());
	}

	@Test
	void heartbeatListenedTwiceStopsAtClose() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		HeartbeatHandler heartbeat = new HeartbeatHandler(1, runs::incrementAndGet);
		heartbeat.listen();
		// Calling listen a second time must not start a timer that close leaves running.
		heartbeat.listen();
		Thread.sleep(1300);
		heartbeat.close();
		int atClose = runs.get();
		Thread.sleep(1200);
		assertEquals(atClose, runs.get());
	}

	@Test
	void heartbeatRunsAgainAfterReconnect() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			KsTcpClientSocket cs = new KsTcpClientSocket("127.0.0.1", server.getLocalPort());
			cs.addListener(new HeartbeatHandler(1, runs::incrementAndGet));
			cs.connect();
			waitFor(() -> runs.get() >= 1);
			cs.reconnect();
			int atReconnect = runs.get();
			// After reconnect, the heartbeat must run again, beyond the count taken at reconnect.
			waitFor(() -> runs.get() > atReconnect);
			cs.close();
		}
	}

	@Test
	void reSendHandlerRunsAtItsIntervalUntilClose() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		KsTcpReSendHandler handler = new KsTcpReSendHandler(50, runs::incrementAndGet);
		handler.listen();
		Thread.sleep(300);
		handler.close();
		int atClose = runs.get();
		// A 50 ms interval over about 300 ms should give at least four runs.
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
		// Two runs in a row send only once, because less than pingIntv - 1 = 1 s has passed since
		// the send.
		heartbeat.run();
		assertEquals(1, received(ch[1]));
		Thread.sleep(1050);
		// After 1.05 s, more than 1 s has passed, so this run sends again.
		heartbeat.run();
		assertEquals(1, received(ch[1]));

		// MsgScheSendThread: at the schedule time, then at the interval
		MessageInfo m = msg(2, "01");
		m.setScheduleTime(System.currentTimeMillis() + 300);
		m.setIntvTime(500);
		wBuff.scheSend("c1", m);
		MsgScheSendThread sche = new MsgScheSendThread(wBuff);
		sche.run();
		// The schedule time is still 300 ms away, so nothing is sent.
		assertEquals(0, received(ch[1]));
		Thread.sleep(350);
		sche.run();
		// The second run, right after the first, sends nothing more, because the 500 ms interval
		// has not passed.
		sche.run();
		assertEquals(1, received(ch[1]));
		Thread.sleep(550);
		// 550 ms later, one interval has passed, so exactly one more byte arrives.
		sche.run();
		assertEquals(1, received(ch[1]));
		ch[0].close();
		ch[1].close();
	}

	@Test
	void lonelyScheduledMessageGoesOutEveryPeriod() throws Exception {
		SocketChannel[] ch = TcpTestSupport.pair();
		ExWriteBuffer wBuff = new ExWriteBuffer();
		wBuff.setClientsMap("c1", ch[0]);
		ch[1].configureBlocking(false);
		MessageInfo m = msg(1, "01");
		m.setIntvTime(165); // not a multiple of the 50 ms rate, so sends fall on runs 150 or 200 ms apart
		wBuff.scheSend("c1", m);
		ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
		long start = System.currentTimeMillis();
		pool.scheduleAtFixedRate(new MsgScheSendThread(wBuff), 0, 50, TimeUnit.MILLISECONDS);
		Thread.sleep(2000);
		pool.shutdownNow();
		pool.awaitTermination(1, TimeUnit.SECONDS);
		// Worked number: about 2000 ms / 165 gives roughly 12 periods. The send count may differ
		// by at most one.
		long periods = (System.currentTimeMillis() - start) / 165;
		int sends = received(ch[1]);
		assertTrue(Math.abs(sends - periods) <= 1, sends + " sends in " + periods + " periods");
		ch[0].close();
		ch[1].close();
	}

	/**
	 * Returns the bytes read since the last call, and 0 when nothing is waiting, because the peer
	 * is non-blocking. Each test message is one byte, so this equals the number of sends.
	 */
	static int received(SocketChannel peer) throws Exception {
		Thread.sleep(50);
		return peer.read(ByteBuffer.allocate(16));
	}
}
