/*
 * Queues two messages for the client address read from app.properties, each due ten seconds after
 * run starts. The first goes through scheSend with a 3000 ms interval, and the second through
 * scheSingleSend with a 200 ms interval.
 */
package com.ks.tcp.test;

import com.ks.tcp.KsTcpServerSocket;
import com.ks.tcp.MessageInfo;
import com.ks.tcp.ex.ExWriteBuffer;
import com.ks.util.KsProperties;

public class TestClientSystemInThread implements Runnable {

	private ExWriteBuffer wBuff;
	private KsTcpServerSocket ts;

	public TestClientSystemInThread(ExWriteBuffer wBuff, KsTcpServerSocket ts) {
		this.wBuff = wBuff;
		this.ts = ts;
	}

	@Override
	public void run() {
		// 建立排程.
		MessageInfo msg = new MessageInfo();
		// Each message takes the next id from the buffer's shared counter.
		msg.setId(wBuff.getIncrementMsgCount());
		msg.setMessages("01"); // 16進制
		msg.setScheduleTime(System.currentTimeMillis() + 10000);
		msg.setIntvTime(3 * 1000);// 3秒.
		// 單次排程(立即排程.)
		MessageInfo msg2 = new MessageInfo();
		msg2.setId(wBuff.getIncrementMsgCount());
		msg2.setMessages("02");
		msg2.setScheduleTime(System.currentTimeMillis() + 10000);
		msg2.setIntvTime(200);
		// 客戶端IP (app.properties)
		String clientIp = KsProperties.getInstance(KsProperties.APP_PROPERTIES).getProperty("tcp.client.ip");
		wBuff.scheSend(clientIp, msg);
		wBuff.scheSingleSend(clientIp, msg2);
	}

}
