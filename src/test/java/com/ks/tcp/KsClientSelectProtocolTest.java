/*
 * Drives KsClientSelectProtocol through TcpTestSupport.Client against a plain ServerSocket peer.
 * First, queued messages must reach the peer in order and whole. Next, bytes from the peer must
 * land in the read buffer. Finally, with save mode 2 and an immediate responder, the peer must get
 * its bytes back while one raw buffer is kept.
 */
package com.ks.tcp;

import static com.ks.tcp.TcpTestSupport.msg;
import static com.ks.tcp.TcpTestSupport.readBytes;
import static com.ks.tcp.TcpTestSupport.readsBig;
import static com.ks.tcp.TcpTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;

import org.junit.jupiter.api.Test;

import com.ks.tcp.TcpTestSupport.Client;
import com.ks.util.KsConvert;

class KsClientSelectProtocolTest {

	@Test
	void connectsSendsKeepsAndReplies() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			KsClientSelectProtocol sp = new KsClientSelectProtocol();
			// Without OP_WRITE in the interest set, the queued messages would never be written.
			sp.setSelectionKey(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			// A message with no text adds no bytes, so the peer's first two bytes are 01 02.
			sp.getwBuff().setSendMsg(msg(1, null));
			sp.getwBuff().setSendMsg(msg(2, "01 02"));
			sp.getwBuff().setSendMsg(msg(3, TcpTestSupport.BIG));
			try (Client client = new Client(sp, server.getLocalPort()); Socket peer = server.accept()) {
				assertEquals("01 02", readBytes(peer, 2));
				assertTrue(readsBig(peer));
				waitFor(sp::isConnected);

				peer.getOutputStream().write(KsConvert.strToByte("03 04"));
				// Gives the listen loop time to read before the buffer is checked.
				Thread.sleep(200);
				assertEquals("03 04", KsConvert.byteArrayToDecimalString(sp.getrBuff().readData().array()));

				sp.setSaveMode(2);
				// The test expects the reply to equal the request, as 05 06 comes back.
				sp.setResponse(true, new KsImmediateResponse());
				peer.getOutputStream().write(KsConvert.strToByte("05 06"));
				assertEquals("05 06", readBytes(peer, 2));
				assertEquals(1, sp.getrBuff().getOrgDataList().size());
			}
		}
	}
}
