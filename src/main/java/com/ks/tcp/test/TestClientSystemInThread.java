package com.ks.tcp.test;

import com.ks.tcp.KsTcpServerSocket;
import com.ks.tcp.MessageInfo;
import com.ks.tcp.ex.ExWriteBuffer;

public class TestClientSystemInThread implements Runnable {

	private ExWriteBuffer wBuff;
	private KsTcpServerSocket ts;

	public TestClientSystemInThread(ExWriteBuffer wBuff, KsTcpServerSocket ts) {
		this.wBuff = wBuff;
		this.ts = ts;
	}

	@Override
	public void run() {
		boolean stopFlg = false;
		long id = 1;
		// 建立排程.
		MessageInfo msg = new MessageInfo();
		msg.setId(wBuff.getIncrementMsgCount());
		msg.setMessages("01"); // 16進制
		// The schedule time is in epoch milliseconds, here 10000 ms (10 seconds) from now.
		msg.setScheduleTime(System.currentTimeMillis() + 10000);
		msg.setIntvTime(3);// 秒.
		// 單次排程(立即排程.)
		MessageInfo msg2 = new MessageInfo();
		msg2.setId(wBuff.getIncrementMsgCount());
		msg2.setMessages("02");
		msg2.setScheduleTime(System.currentTimeMillis() + 10000);
		msg2.setIntvTime(200);
		wBuff.scheSingleSend("192.168.21.103", msg2);
	}

}
