package com.ks.tcp.test;

import com.ks.tcp.KsTcpClientSocket;
import com.ks.tcp.MessageInfo;
import com.ks.tcp.ex.ExWriteBuffer;
import com.ks.tcp.ex.KsExClientSelectProtocol;
import com.ks.tcp.ex.MsgHeartbeatThread;
import com.ks.util.KsProperties;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.channels.SelectionKey;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TestClientSocket {

	public static void main(String[] args) {

		// 伺服器IP (app.properties)
		String serverIp = KsProperties.getInstance(KsProperties.APP_PROPERTIES).getProperty("tcp.server.ip");
		KsTcpClientSocket cs = new KsTcpClientSocket(serverIp, 4567);

		KsExClientSelectProtocol sp = new KsExClientSelectProtocol();
		sp.setSelectionKey(SelectionKey.OP_READ); // 讀取Socket.
		cs.setProtocol(sp);

		ExWriteBuffer wBuff = new ExWriteBuffer();
		sp.setwBuff(wBuff);

		MessageInfo msg2 = new MessageInfo();
		msg2.setId(wBuff.getIncrementMsgCount());
		msg2.setMessages("FF");
		// The first message is queued before connect is called; its id comes from the same wBuff
		// counter as the console messages.
		wBuff.scheSingleSend(serverIp, msg2);

		ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
		MsgHeartbeatThread heartbeat = new MsgHeartbeatThread(wBuff, 10);
		// The heartbeat first runs 1 second from now and then every 10 seconds, on its own thread,
		// apart from the read loop.
		scheduledThreadPool.scheduleAtFixedRate(heartbeat, 1, 10, TimeUnit.SECONDS);

		try {
			cs.connect(); // 主動去連接TCPIP.
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in)); // 讀取
			// Each pass listens once, then blocks until a console line arrives, and sends that
			// line as one message. End of input ends the loop.
			while (true) {
				// 監聽
				cs.listen();
				String inputStr = br.readLine();
				if (inputStr == null) break;

				MessageInfo msg = new MessageInfo();
				msg.setId(wBuff.getIncrementMsgCount());
				msg.setMessages(inputStr);
				wBuff.send(serverIp, msg);// 傳資料.
			}
		} catch (Exception e) {
			// Any exception from connect, listen or the console is printed and ends main.
			e.printStackTrace();
		} finally {
			// The heartbeat stops with main.
			scheduledThreadPool.shutdown();
		}
	}

}
