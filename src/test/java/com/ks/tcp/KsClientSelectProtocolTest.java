package com.ks.tcp;

import static com.ks.tcp.TcpTestSupport.msg;
import static com.ks.tcp.TcpTestSupport.readBytes;
import static com.ks.tcp.TcpTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;

import org.junit.jupiter.api.Test;

import com.ks.util.KsConvert;

class KsClientSelectProtocolTest {

	@Test
	void connectsSendsKeepsAndReplies() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			KsTcpClientSocket cs = new KsTcpClientSocket("127.0.0.1", server.getLocalPort());
			cs.setTimeOut(50);
			KsClientSelectProtocol sp = new KsClientSelectProtocol();
			sp.setSelectionKey(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			cs.setProtocol(sp);
			sp.getwBuff().setSendMsg(msg(1, "01 02"));
			cs.connect();
			Thread loop = new Thread(() -> {
				try {
					while (true) cs.listen();
				} catch (Exception e) {
				}
			});
			loop.start();
			try (Socket peer = server.accept()) {
				assertEquals("01 02", readBytes(peer, 2));
				waitFor(sp::isConnected);

				peer.getOutputStream().write(KsConvert.strToByte("03 04"));
				Thread.sleep(200);
				assertEquals("03 04", KsConvert.byteArrayToDecimalString(sp.getrBuff().readData().array()));

				sp.setSaveMode(2);
				sp.setResponse(true, new KsImmediateResponse());
				peer.getOutputStream().write(KsConvert.strToByte("05 06"));
				assertEquals("05 06", readBytes(peer, 2));
				assertEquals(1, sp.getrBuff().getOrgDataList().size());
			} finally {
				cs.close();
				loop.join();
			}
		}
	}
}
