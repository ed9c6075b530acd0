package com.ks.tcp.test;

import com.ks.tcp.KsTcpServerSocket;
import com.ks.tcp.ex.ExWriteBuffer;
import com.ks.tcp.ex.MsgScheSendThread;
import com.ks.tcp.ex.MsgScheSingleSendThread;

import java.nio.channels.SelectionKey;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TestServerSocket {

	public static void main(String args[]) throws Exception {

		KsTcpServerSocket ts = new KsTcpServerSocket(4567);// 監聽在何處.

		TestSelectProtocol sp = new TestSelectProtocol();
		sp.setSelectionKey(SelectionKey.OP_READ); // 讀取Socket.
		sp.setResponse(new TestImmediateResponse());
		ts.setProtocol(sp);

		ExWriteBuffer wBuff = new ExWriteBuffer();
		sp.setwBuff(wBuff);

		ts.connect();
		
		// Started after connect. It queues the scheduled messages and then ends.
		TestClientSystemInThread testTd = new TestClientSystemInThread(wBuff, ts);
		Thread td = new Thread(testTd);
		td.start();

		ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
		MsgScheSendThread testSendTd = new MsgScheSendThread(wBuff);
		scheduledThreadPool.scheduleAtFixedRate(testSendTd, 1, 1, TimeUnit.SECONDS);

		MsgScheSingleSendThread testSend = new MsgScheSingleSendThread(wBuff);
		scheduledThreadPool.scheduleAtFixedRate(testSend, 1, 10, TimeUnit.SECONDS);

		// Listens until a line is typed on the console, then pauses 500 ms. The server socket is
		// closed before clients are told to disconnect.
		while (System.in.available() == 0) {
			ts.listen();
		}
		
		// shut down
		TimeUnit.MILLISECONDS.sleep(500);

		// shut down service socket.
		ts.close();
		wBuff.closeClientAll();// 通知所有client斷線.
		scheduledThreadPool.shutdown();
	}

}
