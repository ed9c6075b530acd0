/*
 * Runs the sample server and client end to end over loopback. The server test wires
 * TestSelectProtocol with TestImmediateResponse and an ExWriteBuffer, and runs
 * TestClientSystemInThread once against the started server. It then schedules two send tasks and
 * checks both the direct reply to one message and the scheduled traffic that follows another. The
 * client test swaps System.in for a pipe, so console lines can be fed to TestClientSocket.main
 * while a local ServerSocket plays the server.
 */
package com.ks.tcp.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.ks.tcp.TcpTestSupport.readBytes;
import static com.ks.tcp.TcpTestSupport.readFor;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ks.tcp.TcpTestSupport.Server;
import com.ks.tcp.ex.ExWriteBuffer;
import com.ks.tcp.ex.MsgScheSendThread;
import com.ks.tcp.ex.MsgScheSingleSendThread;
import com.ks.util.KsConvert;

/**
 * TestServerSocket's and TestClientSocket's setups, over loopback.
 */
class SampleProgramsTest {

	@Test
	void serverRepliesAndSendsItsScheduledMessages() throws Exception {
		TestSelectProtocol sp = new TestSelectProtocol();
		sp.setSelectionKey(SelectionKey.OP_READ);
		sp.setResponse(new TestImmediateResponse());
		ExWriteBuffer wBuff = new ExWriteBuffer();
		sp.setwBuff(wBuff);
		// A single thread, so the two scheduled tasks never run at the same moment.
		ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
		try (Server s = new Server(sp)) {
			// run() is called directly on the test thread rather than started as a thread.
			new TestClientSystemInThread(wBuff, s.ts).run();
			// Runs every second, after a one-second delay.
			pool.scheduleAtFixedRate(new MsgScheSendThread(wBuff), 1, 1, TimeUnit.SECONDS);
			// Runs every 10 seconds, after a one-second delay.
			pool.scheduleAtFixedRate(new MsgScheSingleSendThread(wBuff), 1, 10, TimeUnit.SECONDS);
			try (Socket c = s.client("127.0.0.1")) {
				c.getOutputStream().write(KsConvert.strToByte("5A A5 08 01 01"));
				// The reply is 8 bytes written as decimal: the five bytes sent (0x5A is 90, 0xA5
				// is 165), then three more.
				assertEquals("90 165 08 01 01 80 254 255", readBytes(c, 8));

				c.getOutputStream().write(KsConvert.strToByte("5A A5 08 01 02"));
				// from now on only the scheduled 02 (single send) and, after 10 s, 01 come
				String got = readFor(c, 12000);
				// Collecting for 12 s covers the 10 s period of the second task. The pattern
				// allows only 01 and 02 tokens with optional spaces, and the assertion message
				// shows what arrived.
				assertTrue(got.matches("(0[12] ?)+") && got.contains("02") && got.contains("01"), got);
			}
		} finally {
			// shutdownNow stops further scheduled runs even when an assertion above fails.
			pool.shutdownNow();
			wBuff.closeClientAll();
		}
	}

	@Test
	void clientSendsHeartbeatAndTypedLines() throws Exception {
		// TestClientSocket's port is fixed at 4567; tcp.server.ip is 127.0.0.1.
		InputStream in = System.in;
		// The pipe is installed before the client starts, because main reads its lines from
		// System.in.
		PipedOutputStream console = new PipedOutputStream();
		System.setIn(new PipedInputStream(console));
		try (ServerSocket server = new ServerSocket(4567, 1, InetAddress.getLoopbackAddress())) {
			// main runs on its own thread because it blocks while reading the console.
			Thread client = new Thread(() -> TestClientSocket.main(new String[0]));
			client.start();
			try (Socket peer = server.accept()) {
				// The first byte the client sends after connecting is 255.
				assertEquals("255", readBytes(peer, 1));

				console.write("5A A5 08 01 01\n".getBytes());
				console.flush();
				assertEquals("90 165 08 01 01", readBytes(peer, 5));
				// Closing the pipe ends the client's input, and its thread is then expected to
				// finish within 5 s.
				console.close();
				client.join(5000);
				assertFalse(client.isAlive());
			}
		} finally {
			// The original System.in is restored even on failure, so later tests read the real
			// console.
			System.setIn(in);
		}
	}
}
