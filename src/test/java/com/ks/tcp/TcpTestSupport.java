package com.ks.tcp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.ks.util.KsConvert;

/**
 * Loopback helpers for the TCP tests.
 */
public class TcpTestSupport {

	/** Names a client by its first byte ("ID1" for 01), reading only that byte. */
	public static final IClientRecognition FIRST_BYTE_ID = rBuff -> "ID" + rBuff.get();

	/** About 8 MB of hex, bytes 00 to FA over and over: more than one non-blocking write takes. */
	public static final String BIG;
	static {
		StringBuilder cycle = new StringBuilder();
		for (int i = 0; i < 251; i++) cycle.append(String.format("%02X", i));
		BIG = cycle.toString().repeat(33500);
	}

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Connects KsTcpServerSocket on a free loopback port and calls listen until close. */
	public static class Server implements AutoCloseable {
		public final int port;
		public final KsTcpServerSocket ts;
		private final Thread loop;
		private volatile boolean running = true;

		public Server(TCPProtocol protocol) throws Exception {
			port = freePort();
			ts = new KsTcpServerSocket("127.0.0.1", port);
			ts.setTimeOut(50);
			ts.setProtocol(protocol);
			ts.connect();
			loop = new Thread(() -> {
				try {
					while (running) ts.listen();
				} catch (Exception e) {
				}
			});
			loop.start();
		}

		/** A client connecting from the given loopback address, so that each counts as its own IP. */
		public Socket client(String localIp) throws Exception {
			Socket s = new Socket();
			s.bind(new InetSocketAddress(localIp, 0));
			s.connect(new InetSocketAddress("127.0.0.1", port));
			return s;
		}

		@Override
		public void close() throws Exception {
			running = false;
			loop.join();
			ts.close();
		}
	}

	/** Connects KsTcpClientSocket to the loopback port and calls listen until close. */
	public static class Client implements AutoCloseable {
		public final KsTcpClientSocket cs;
		private final Thread loop;

		public Client(TCPClientProtocol protocol, int port) throws Exception {
			cs = new KsTcpClientSocket("127.0.0.1", port);
			cs.setTimeOut(50);
			cs.setProtocol(protocol);
			cs.connect();
			loop = new Thread(() -> {
				try {
					while (true) cs.listen();
				} catch (Exception e) {
				}
			});
			loop.start();
		}

		@Override
		public void close() throws Exception {
			cs.close();
			loop.join();
		}
	}

	/** A connected pair of channels: [0] the local end, [1] its peer. */
	public static SocketChannel[] pair() throws Exception {
		try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
			SocketChannel client = SocketChannel.open(server.getLocalAddress());
			return new SocketChannel[] { client, server.accept() };
		}
	}

	/** Reads what arrives within millis, as decimal text (KsConvert); "-1" at the end if the peer closed. */
	public static String readFor(Socket c, long millis) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = c.getInputStream();
		c.setSoTimeout(50);
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			try {
				int b = in.read();
				if (b < 0) {
					return (KsConvert.byteArrayToDecimalString(out.toByteArray()) + " -1").trim();
				}
				out.write(b);
			} catch (SocketTimeoutException e) {
			}
		}
		return KsConvert.byteArrayToDecimalString(out.toByteArray());
	}

	/** Reads count bytes, waiting up to 5 s for them, as decimal text (KsConvert). */
	public static String readBytes(Socket c, int count) throws Exception {
		byte[] b = new byte[count];
		c.setSoTimeout(5000);
		new DataInputStream(c.getInputStream()).readFully(b);
		return KsConvert.byteArrayToDecimalString(b);
	}

	/** Reads BIG's bytes, waiting up to 5 s for them; true when they came whole and in order. */
	public static boolean readsBig(Socket c) throws Exception {
		byte[] b = new byte[BIG.length() / 2];
		c.setSoTimeout(5000);
		new DataInputStream(c.getInputStream()).readFully(b);
		return Arrays.equals(b, KsConvert.strToByte(BIG));
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	public static MessageInfo msg(int id, String hex) {
		MessageInfo m = new MessageInfo();
		m.setId(id);
		m.setMessages(hex);
		m.setSendTime(System.currentTimeMillis());
		return m;
	}
}
