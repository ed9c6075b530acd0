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
		
		// Started after connect. It queues one message and then ends.
		TestClientSystemInThread testTd = new TestClientSystemInThread(wBuff, ts);
		Thread td = new Thread(testTd);
		td.start();

		ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
		MsgScheSendThread testSendTd = new MsgScheSendThread(wBuff);

		MsgScheSingleSendThread testSend = new MsgScheSingleSendThread(wBuff);

		// Once listen returns, there is a 500 ms pause. The server socket is closed before clients
		// are told to disconnect.
		ts.listen();
		
		// shut down
		TimeUnit.MILLISECONDS.sleep(500);

		// shut down service socket.
		ts.close();
		wBuff.closeClientAll();// 通知所有client斷線.
	}

}
