/*
 * Checks each client in clientMp against its last acknowledgement time in the write buffer on
 * every run. A client whose last acknowledgement is older than pingIntv is marked for closing, and
 * any other client gets pingMsg queued. The write buffer, ping message and client map are set
 * through setters and must be set before the first run.
 */
package com.ks.tcp.test;

import com.ks.tcp.MessageInfo;
import com.ks.tcp.WriteBuffer;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class TestHeartbeatThread implements Runnable {

	protected Logger log = Logger.getLogger(getClass());
	private int pingIntv;
	private WriteBuffer writeBuffer;
	private String pingMsg;
	private HashMap<String, String> clientMp;

	/**
	 * pingIntv is compared with a difference of System.currentTimeMillis values, so it is in
	 * milliseconds.
	 */
	public TestHeartbeatThread(int pingIntv) {
		this.pingIntv = pingIntv;
	}

	@Override
	public void run() {

		try {

			for (String clientId : this.clientMp.keySet()) {
				Long lastAckTime = this.writeBuffer.getLastAckTime(clientId);
				// A client with no recorded acknowledgement counts as acknowledged at time 0, so
				// it is always marked for closing.
				if (lastAckTime == null) {
					lastAckTime = 0L;
				}
				// 距離上次回應時間大於時間間隔時，關閉該連線；否則送出心跳訊息。
				if (System.currentTimeMillis() - lastAckTime > this.pingIntv) {
					this.writeBuffer.setCloseClientId(clientId);
				} else {
					MessageInfo msg = new MessageInfo();
					msg.setId(this.writeBuffer.getIncrementMsgCount());
					msg.setMessages(this.pingMsg);
					this.writeBuffer.putSendData(clientId, msg);

				}

			}
		} catch (Exception ex) {
			// Any exception, including one from an unset field, is logged and ends this pass, and
			// no later client in the map is visited.
			log.error(ex);
		}

	}

	public WriteBuffer getWriteBuffer() {
		return writeBuffer;
	}

	public void setWriteBuffer(WriteBuffer writeBuffer) {
		this.writeBuffer = writeBuffer;
	}

	public String getPingMsg() {
		return pingMsg;
	}

	public void setPingMsg(String pingMsg) {
		this.pingMsg = pingMsg;
	}

	public HashMap<String, String> getClientMp() {
		return clientMp;
	}

	public void setClientMp(HashMap<String, String> clientMp) {
		this.clientMp = clientMp;
	}
}
