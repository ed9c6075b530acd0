package com.ks.tcp.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.ks.tcp.TcpTestSupport.readBytes;
import static com.ks.tcp.TcpTestSupport.readFor;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ks.tcp.KsTcpClientSocket;
import com.ks.tcp.TcpTestSupport.Server;
import com.ks.tcp.MessageInfo;
import com.ks.tcp.ex.ExWriteBuffer;
import com.ks.tcp.ex.KsExClientSelectProtocol;
import com.ks.tcp.ex.MsgHeartbeatThread;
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
		ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
		try (Server s = new Server(sp)) {
			new TestClientSystemInThread(wBuff, s.ts).run();
			pool.scheduleAtFixedRate(new MsgScheSendThread(wBuff), 1, 1, TimeUnit.SECONDS);
			pool.scheduleAtFixedRate(new MsgScheSingleSendThread(wBuff), 1, 10, TimeUnit.SECONDS);
			try (Socket c = s.client("127.0.0.1")) {
				c.getOutputStream().write(KsConvert.strToByte("5A A5 08 01 01"));
				assertEquals("90 165 08 01 01 80 254 255", readBytes(c, 8));

				c.getOutputStream().write(KsConvert.strToByte("5A A5 08 01 02"));
				// from now on only the scheduled 02 (single send) and, after 10 s, 01 come
				String got = readFor(c, 12000);
				assertTrue(got.matches("(0[12] ?)+") && got.contains("02") && got.contains("01"), got);
			}
		} finally {
			pool.shutdownNow();
			wBuff.closeClientAll();
		}
	}

	@Test
	void clientSendsHeartbeatAndTypedLines() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			KsTcpClientSocket cs = new KsTcpClientSocket("127.0.0.1", server.getLocalPort());
			KsExClientSelectProtocol sp = new KsExClientSelectProtocol();
			sp.setSelectionKey(SelectionKey.OP_READ);
			cs.setProtocol(sp);
			ExWriteBuffer wBuff = new ExWriteBuffer();
			sp.setwBuff(wBuff);
			MessageInfo msg2 = new MessageInfo();
			msg2.setId(wBuff.getIncrementMsgCount());
			msg2.setMessages("FF");
			wBuff.scheSingleSend("127.0.0.1", msg2);
			ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
			pool.scheduleAtFixedRate(new MsgHeartbeatThread(wBuff, 10), 1, 10, TimeUnit.SECONDS);
			try {
				cs.connect();
				cs.listen();
				try (Socket peer = server.accept()) {
					assertEquals("255", readBytes(peer, 1));

					MessageInfo msg = new MessageInfo();
					msg.setId(wBuff.getIncrementMsgCount());
					msg.setMessages("5A A5 08 01 01");
					assertTrue(wBuff.send("127.0.0.1", msg));
					assertEquals("90 165 08 01 01", readBytes(peer, 5));
				}
			} finally {
				pool.shutdownNow();
				cs.close();
			}
		}
	}
}
