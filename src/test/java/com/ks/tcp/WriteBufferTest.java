/*
 * Checks the write buffers under concurrent use. Four threads take message ids at once and every
 * id must be distinct. Then a producer thread queues messages while the test thread polls them
 * out, for both WriteBuffer and ExWriteBuffer. Every message must be read, within a ten-second
 * limit.
 */
package com.ks.tcp;

import static com.ks.tcp.TcpTestSupport.msg;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import com.ks.tcp.ex.ExWriteBuffer;

/**
 * The send queues as the sender thread and the threads that queue use them at once.
 */
class WriteBufferTest {

	@Test
	void messageIdsStayUniqueAcrossThreads() throws Exception {
		WriteBuffer wBuff = new WriteBuffer();
		Set<Integer> ids = ConcurrentHashMap.newKeySet();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 50000; i++) ids.add(wBuff.getIncrementMsgCount());
			});
			threads[t].start();
		}
		for (Thread t : threads) t.join();
		// Worked number: 4 threads × 50000 = 200000, so any duplicate id would make the set
		// smaller.
		assertEquals(200000, ids.size());
	}

	/** Queues count messages on one thread while this one reads them; returns how many came. */
	static int readWhileQueued(int count, Consumer<MessageInfo> put, Function<String, ByteBuffer> read) throws Exception {
		Thread producer = new Thread(() -> {
			for (int i = 0; i < count; i++) put.accept(msg(i + 1, "01"));
		});
		producer.start();
		int got = 0;
		long end = System.currentTimeMillis() + 10000;
		while (got < count && System.currentTimeMillis() < end) {
			if (read.apply("c1") != null) got++;
		}
		producer.join();
		return got;
	}

	@Test
	void queuesLoseNothingWhileReadAndFilledAtOnce() throws Exception {
		WriteBuffer wBuff = new WriteBuffer();
		// An interval of 0 lets the polling loop read messages back to back.
		wBuff.setSendInterval(0);
		assertEquals(20000, readWhileQueued(20000, m -> wBuff.putSendData("c1", m), wBuff::readSendData));

		ExWriteBuffer exBuff = new ExWriteBuffer();
		exBuff.setSendInterval(0);
		// Registers c1 with an opened but unconnected channel. The test only queues and reads, and
		// writes nothing.
		exBuff.setClientsMap("c1", SocketChannel.open());
		assertEquals(20000, readWhileQueued(20000, m -> exBuff.putSendData("c1", m), exBuff::readSendData));
	}
}
