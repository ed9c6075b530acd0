/*
 * Keeps an outgoing queue per client, keyed by the upper-cased client id, and records when each
 * client last had a message taken. putSendData appends only for clients that are online.
 * readSendData removes and encodes the head message, or returns null after an optional pause. Both
 * methods are synchronized on this buffer.
 */
package com.ks.tcp.test;

import com.ks.tcp.MessageInfo;
import com.ks.tcp.WriteBuffer;
import com.ks.util.KsConvert;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class TestWriteBuffer extends WriteBuffer {

	private Map<String, Long> lastSendMap = new HashMap<String, Long>();
	/**
	 * Shared scratch fields, so they are read only inside synchronized methods.
	 */
	private List<MessageInfo> readDataList;
	private List<MessageInfo> readDatalist2;
	protected Logger log = Logger.getLogger(getClass());

	@Override
	public synchronized ByteBuffer readSendData(String clientId) {
		try {
			ByteBuffer sendBuff = null;
			if (clientId == null) {
				// With no client id, this waits one send interval so a polling caller does not
				// spin.
				TimeUnit.MILLISECONDS.sleep(this.getSendInterval());
				return sendBuff;
			}
			readDataList = this.sendBuffHt.get(clientId.toUpperCase());
			// With an empty queue, this returns at once if any client still has data. It sleeps
			// only when every queue is empty.
			if (readDataList == null || readDataList.size() == 0) {
				// 其他client仍有待送資料時不等待。
				for (String key : this.sendBuffHt.keySet()) {
					readDatalist2 = this.sendBuffHt.get(key);
					if (readDatalist2 == null || readDatalist2.size() <= 0)
						continue;
					else {
						return null;
					}
				}
				TimeUnit.MILLISECONDS.sleep(this.getSendInterval());
				return null;
			}
			MessageInfo msg = readDataList.get(0);
			// A null entry is taken off the head so it cannot block the ones behind it.
			if (msg == null || msg.getMessages() == null) {
				readDataList.remove(0);
				return null;
			}
			sendBuff = ByteBuffer.wrap(KsConvert.strToByte(msg.getMessages()));
			// sendType 1 sends the text's raw bytes. Any other type parses the text with
			// KsConvert.strToByte.
			if (msg.getSendType() == 1) {
				sendBuff = ByteBuffer.wrap(msg.getMessages().getBytes());
			}
			log.info("send msg to pda. " + msg.getMessages());
			readDataList.remove(0);
			// This is keyed by the id as given, not upper-cased, unlike the queues.
			lastSendMap.put(clientId, System.currentTimeMillis());
			return sendBuff;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}

	}

	@Override
	public synchronized void putSendData(String clientId, MessageInfo msg) {
		List<MessageInfo> sendDataList = null;
		String addr = this.getOnlineClientAddr(clientId);
		// A message for a client that is not online is dropped without notice.
		if (addr != null) {
			sendDataList = this.sendBuffHt.get(clientId.toUpperCase());
			if (sendDataList == null) {
				sendDataList = new ArrayList<MessageInfo>();
			}
			sendDataList.add(msg);
			this.sendBuffHt.put(clientId.toUpperCase(), sendDataList);
		}
	}

	@Override
	public Long getLastSendTime(String clientId) {
		if (lastSendMap.containsKey(clientId)) {
			return lastSendMap.get(clientId);
		}
		// A client that has never sent anything reports 0.
		return 0L;
	}

	public int getOnlineCount() {
		return this.getOnlineClientMap().size();
	}

}
