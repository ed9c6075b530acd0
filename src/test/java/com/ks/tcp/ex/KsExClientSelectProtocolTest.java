/*
 * Checks that KsExClientSelectProtocol, connected through TcpTestSupport.Client to a plain
 * loopback ServerSocket, writes queued messages in order. A message with no text must add no
 * bytes, and the large message must arrive whole after the short one.
 */
package com.ks.tcp.ex;

import static com.ks.tcp.TcpTestSupport.msg;
import static com.ks.tcp.TcpTestSupport.readBytes;
import static com.ks.tcp.TcpTestSupport.readsBig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;

import org.junit.jupiter.api.Test;

import com.ks.tcp.TcpTestSupport;
import com.ks.tcp.TcpTestSupport.Client;

class KsExClientSelectProtocolTest {

	@Test
	void sendsQueuedMessagesWhole() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			KsExClientSelectProtocol sp = new KsExClientSelectProtocol();
			// OP_WRITE must be in the interest set, or the queued messages stay unsent.
			sp.setSelectionKey(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			sp.getwBuff().setSendMsg(msg(1, null)); // no text: dropped
			sp.getwBuff().setSendMsg(msg(2, "01 02"));
			sp.getwBuff().setSendMsg(msg(3, TcpTestSupport.BIG));
			try (Client client = new Client(sp, server.getLocalPort()); Socket peer = server.accept()) {
				assertEquals("01 02", readBytes(peer, 2));
				// BIG is larger than one non-blocking write, so the rest must follow in order over
				// later writes.
				assertTrue(readsBig(peer));
			}
		}
	}
}
