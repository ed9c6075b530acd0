package com.ks.tcp;

import com.ks.util.KsConvert;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * アプリケーションバッファー共通処理
 *
 */
public class WriteBuffer {

	/**
	 * ログ出力
	 */
    private Logger log = Logger.getLogger(this.getClass());

	/**
	 * 書込データ格納用
	 */
	protected Hashtable<String, List<MessageInfo>> sendBuffHt  = new Hashtable<String, List<MessageInfo>>();

	/**
	 * 書込データ格納用
	 */
	protected List<MessageInfo> sendMsgList  = new ArrayList<MessageInfo>();

	/**
	 * 送信済データ格納用
	 * <p>
	 * 再送信用
	 * </p>
	 */
	protected HashMap<Integer, MessageInfo> sendedMsgMp = new HashMap<Integer, MessageInfo>();

	/**
	 * オンライン機器
	 */
	protected Hashtable<String, String> onlineClient = new Hashtable<String, String>();

	/**
	 * 最終メッセージ送信時間
	 */
	private Map<String, Long> lastSendMap = new HashMap<String, Long>();

	/**
	 * 最終応答受信時間
	 */
	private Map<String, Long> lastAckMap = new HashMap<String, Long>();

	/**
	 * 送信メッセージID
	 */
	private Integer messageCount = 0;

	/**
	 * 再送信タイムアウト
	 */
	private int resTimeOut = 3000;

	/**
	 * 送信モード<br>
	 * true:another client<br>
	 * false:same client
	 */
	private boolean ismass = false;

	/**
	 * 再送信フラグ
	 */
	private boolean reSendFlg = false;

	/**
	 * 再送信リトライカウント
	 */
	private int reSendCount = 3;

	/**
	 * メッセージ送信ロック
	 */
	private boolean msgLock = false;

	/**
	 * メッセージ送信停止
	 */
	private boolean msgPause = false;

	/**
	 * 送信間隔時間
	 */
	private int sendInterval = 5;

	/**
	 * 閉じるクライアントID
	 */
	private String closeClientId;

	/**
	 * クライアント・SocketChannelというMap
	 */
	private Map<String, SocketChannel> clientsMap = new HashMap<String, SocketChannel>();

	/**
	 * 送信データ設定
	 *
	 * @param clientId クライアントID
	 * @param msg 送信データ
     */
	public void putSendData(String clientId, MessageInfo msg) {
		// Ids are upper-cased, so ids differing only in case share one queue. While msgLock is
		// true, messages are dropped without notice. Every add re-sorts the whole queue. The lock
		// is the one readSendData holds.
		synchronized (this)  {
			if (!this.msgLock) {
				List<MessageInfo> sendDataList = this.sendBuffHt.get(clientId.toUpperCase());
				if (sendDataList == null || sendDataList.size() == 0) {
					sendDataList = new ArrayList<MessageInfo>();
				}
				sendDataList.add(msg);
				sort(sendDataList);
				this.sendBuffHt.put(clientId.toUpperCase(), sendDataList);
			}
		}
	}

	/**
	 * 送信データ取得
	 *
	 * @param clientId クライアントID
     */
	public synchronized ByteBuffer readSendData(String clientId) {
		// Order is pause, then a pending resend, then queued data. The sleep of sendInterval ms
		// keeps a polling caller from spinning.
		try {
			//送信停止チェック
			if (msgPause) {
				TimeUnit.MILLISECONDS.sleep(this.sendInterval);
				return null;
			}
			//再送信チェック
			ByteBuffer sendBuff = reSend();
			if (sendBuff != null) {
				TimeUnit.MILLISECONDS.sleep(this.sendInterval);
				return sendBuff;
			}
			//指定クライアントIDリスト
			List<MessageInfo> sendDataList;
			boolean isSleep = true;
			// If any client has queued data there is no sleep, even when this client's own queue
			// turns out empty.
			Iterator<String> it = this.sendBuffHt.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				sendDataList = this.sendBuffHt.get(key);
				if (sendDataList != null) {
					if (sendDataList.size() > 0) {
						isSleep = false;
						break;
					}
				}
			}
			if (isSleep) {
				TimeUnit.MILLISECONDS.sleep(this.sendInterval);
				return null;
			}
			// Read under the upper-cased id, matching putSendData.
			sendDataList = this.sendBuffHt.get(clientId.toUpperCase());
			if (sendDataList != null) {
				if (sendDataList.size() == 0) {
					//処理なし
					return null;
				}
			}
			else {
				return null;
			}
			//送信メッセージ取得
			MessageInfo msg = sendDataList.get(0);
	    	// Type 1 sends String.getBytes in the platform default charset. Any other type goes
	    	// through KsConvert.strToByte. That conversion runs first for every type, and any
	    	// exception is logged and ends in null through the catch. A message with no text is
	    	// taken off the queue so it cannot block the ones behind it.
	    	if (msg != null && msg.getMessages() != null) {
	    		//送信データ処理
				sendBuff = ByteBuffer.wrap(KsConvert.strToByte(msg.getMessages()));
				if (msg.getSendType() == 1) {
					sendBuff = ByteBuffer.wrap(msg.getMessages().getBytes());
				}
				//送信済データ設定
				if (this.reSendFlg) {
					MessageInfo sendedMsg = new MessageInfo();
					sendedMsg.setMessages(msg.getMessages());
					sendedMsg.setSendType(msg.getSendType());
					sendedMsg.setSendTime(System.currentTimeMillis());
					this.sendedMsgMp.put(msg.getMsgKey(), sendedMsg);
				}
				// The head is removed only after its buffer is built. lastSendMap uses the
				// caller's id as given, without upper-casing it.
				sendDataList.remove(0);
				this.lastSendMap.put(clientId, System.currentTimeMillis());
				return sendBuff;
	    	}
	    	else {
				sendDataList.remove(0);
				return null;
	    	}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * ソート処理
	 * @param msgList ソートリスト
	 */
	protected void sort(List<MessageInfo> msgList) {
		//ソート実行
		Collections.sort(msgList, new Comparator<MessageInfo>() {
			@Override
			public int compare(MessageInfo msg1, MessageInfo msg2){
				// Ascending by sort key. Collections.sort is stable, so equal keys keep insertion
				// order.
				return msg1.getSortKey().compareTo(msg2.getSortKey());
			}
        });
	}

	/**
	 * 送信データ取得
     */
	public ByteBuffer getSendMsg() {
		// Same flow as readSendData, but on one shared queue locked by sendMsgList, and without
		// updating lastSendMap.
		synchronized (this.sendMsgList)  {
			try {
				//送信停止チェック
				if (msgPause) {
					TimeUnit.MILLISECONDS.sleep(this.sendInterval);
					return null;
				}
				//再送信チェック
				ByteBuffer sendBuff = reSend();
				if (sendBuff != null) {
					TimeUnit.MILLISECONDS.sleep(this.sendInterval);
					return sendBuff;
				}
				if (sendMsgList.size() == 0) {
					//処理なし
					TimeUnit.MILLISECONDS.sleep(this.sendInterval);
					return null;
				}
				//送信メッセージ取得
				MessageInfo msg = sendMsgList.get(0);
		    	if (msg != null && msg.getMessages() != null) {
		    		//送信データ処理
					sendBuff = ByteBuffer.wrap(KsConvert.strToByte(msg.getMessages()));
					if (msg.getSendType() == 1) {
						sendBuff = ByteBuffer.wrap(msg.getMessages().getBytes());
					}
					//送信済データ設定
					if (this.reSendFlg) {
						MessageInfo sendedMsg = new MessageInfo();
						sendedMsg.setMessages(msg.getMessages());
						sendedMsg.setSendType(msg.getSendType());
						sendedMsg.setSendTime(System.currentTimeMillis());
						this.sendedMsgMp.put(msg.getMsgKey(), sendedMsg);
					}
					sendMsgList.remove(0);
					return sendBuff;
		    	}
		    	else {
					sendMsgList.remove(0);
					TimeUnit.MILLISECONDS.sleep(this.sendInterval);
					return null;
		    	}
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}
	}

	/**
	 * 送信データ設定
	 *
	 * @param msg 送信データ
     */
	public void setSendMsg(MessageInfo msg) {
		synchronized (this.sendMsgList)  {
			if (!this.msgLock) {
				this.sendMsgList.add(msg);
				sort(this.sendMsgList);
			}
		}
	}

	/**
	 * 再送信処理
	 * @return 再送信データ
     */
	protected ByteBuffer reSend() {
		// Entries older than resTimeOut ms are resent, at most one per call. With reSendCount 3, a
		// message is resent while reSendNum is 0 to 2, so up to three times. At its next timeout it
		// is dropped.
		if (this.reSendFlg) {
			ByteBuffer sendBuff;
			MessageInfo prevMsg;
			// Removal is deferred because removing from keySet while iterating it throws
			// ConcurrentModificationException. An early return leaves already-collected keys for a
			// later call.
			List<Integer> delLst = new ArrayList<Integer>();
			for (Integer msgKey : this.sendedMsgMp.keySet()) {
				prevMsg = this.sendedMsgMp.get(msgKey);
				if ((System.currentTimeMillis() - prevMsg.getSendTime()) > this.resTimeOut) {
					if (prevMsg.getReSendNum() < this.reSendCount) {
						//指定回数以下なら再送信可能
						sendBuff = ByteBuffer.wrap(KsConvert.strToByte(prevMsg.getMessages()));
						if (prevMsg.getSendType() == 1) {
							sendBuff = ByteBuffer.wrap(prevMsg.getMessages().getBytes());
						}
						prevMsg.setReSendNum(prevMsg.getReSendNum() + 1);
						prevMsg.setSendTime(System.currentTimeMillis());
						return sendBuff;
					}
					else {
						delLst.add(msgKey);
					}
				}
			}
			if (delLst.size() > 0) {
				for (Integer delKey : delLst) {
					this.sendedMsgMp.remove(delKey);
				}
			}
			return null;
		}
		else {
			return null;
		}
	}

	/**
	 * メッセージ送信ID取得
     */
	public synchronized int getMessageCount() {
		return messageCount;
	}

	/**
	 * メッセージ送信IDインクリメント
     */
	public int getIncrementMsgCount() {
		synchronized (this)  {
			this.messageCount++;
			// Wraps from 99999999 back to 1, so ids stay within eight digits and 0 only appears
			// before the first increment.
			if (this.messageCount > 99999999) {
				//最大値
				this.messageCount = 1;
			}
			return this.messageCount;
		}
	}

	/**
	 * オンラインクライアントアドレス取得
	 * @param clientId クライアントID
     */
	public String getOnlineClientAddr(String clientId) {
		synchronized (this.onlineClient) {
			return onlineClient.get(clientId);
		}
	}

	/**
	 * オンラインクライアントIDマップ取得
     */
	public synchronized Hashtable<String, String> getOnlineClientMap() {
		return onlineClient;
	}

	/**
	 * オンラインクライアントアドレス設定
	 * @param clientId クライアントID
	 * @param addr アドレス
     */
	public void setOnlineClient(String clientId, String addr) {
		synchronized (this.onlineClient) {
			this.onlineClient.put(clientId, addr);
		}
	}

	/**
	 * オンラインクライアントクリア
	 * @param clientId クライアントID
     */
	public void removeOnlineByClientId(String clientId) {
		synchronized (this.onlineClient) {
			if (this.onlineClient.containsKey(clientId)) {
				onlineClient.remove(clientId);
			}
		}
	}

	/**
	 * オンラインクライアントクリア
	 * @param addr アドレス
     */
	public void removeOnlineByAddr(String addr) {
		synchronized (this.onlineClient) {
			String removeKey = "";
			if (this.onlineClient.containsValue(addr)) {
				// If several ids share the address, the last one iterated is removed.
				for (String key : this.onlineClient.keySet()) {
					if (addr.equals(this.onlineClient.get(key))) {
						removeKey = key;
					}
				}
				onlineClient.remove(removeKey);
			}
		}
	}

    /**
     * 送信モード取得
     * @return 送信モード
     */
    public boolean isIsmass() {
		return ismass;
	}

	/**
     * 送信モード設定
     * @param ismass 送信モード
     */
	public void setIsmass(boolean ismass) {
		this.ismass = ismass;
	}

	/**
     * 再送信タイムアウト取得
     * @return 再送信タイムアウト
     */
	public int getResTimeOut() {
		return resTimeOut;
	}

	/**
     * 再送信タイムアウト設定
     * @param resTimeOut　再送信タイムアウト
     */
	public void setResTimeOut(int resTimeOut) {
		this.resTimeOut = resTimeOut;
	}

	/**
     * 再送信フラグ取得
     * @return 再送信フラグ
     */
	public boolean isReSendFlg() {
		return reSendFlg;
	}

	/**
     * 再送信フラグ設定
     * @param reSendFlg 再送信フラグ
     */
	public void setReSendFlg(boolean reSendFlg) {
		this.reSendFlg = reSendFlg;
	}

	/**
     * 再送信リトライカウント取得
     * @return 再送信リトライカウント
     */
	public int getReSendCount() {
		return reSendCount;
	}

	/**
     * 再送信リトライカウント設定
     * @param reSendCount 再送信リトライカウント
     */
	public void setReSendCount(int reSendCount) {
		this.reSendCount = reSendCount;
	}

	/**
     * 送信済メッセージ取得
     * @return 送信済メッセージ
     */
	public MessageInfo getSendedMsg(Integer msgKey) {
		return this.sendedMsgMp.get(msgKey);
	}

	/**
     * 送信済メッセージクリア
     */
	public synchronized void clearSendedMsg() {
		this.sendedMsgMp.clear();
	}

	/**
     * 送信済メッセージキークリア
     */
	public synchronized void clearSendedMsgByKey(String key) {
		this.sendedMsgMp.remove(Integer.valueOf(key));
	}

	/**
     * メッセージ送信ロック取得
     */
	public boolean isMsgLock() {
		return msgLock;
	}

	/**
     * メッセージ送信ロック設定
     */
	public void setMsgLock(boolean msgLock) {
		this.msgLock = msgLock;
	}

	/**
     * 送信間隔取得
     */
	public int getSendInterval() {
		return sendInterval;
	}

	/**
     * 送信間隔設定
     */
	public void setSendInterval(int sendInterval) {
		this.sendInterval = sendInterval;
	}

	/**
     * 最終メッセージ送信時刻取得
     */
	public Long getLastSendTime(String clientId) {
		if (this.lastSendMap.containsKey(clientId)) {
			return this.lastSendMap.get(clientId);
		}
		// 0 means nothing has been sent. getLastAckTime instead returns -1 for an unknown id, and
		// 0 after setInitLastAckTime.
		return 0L;
	}

	/**
     * 最終応答受信時刻取得
     */
	public long getLastAckTime(String clientId) {
		if (this.lastAckMap.containsKey(clientId)) {
			return this.lastAckMap.get(clientId);
		}
		return -1;
	}

	/**
     * 最終応答受信時刻初期化
     */
	public void setInitLastAckTime(String clientId) {
		this.lastAckMap.put(clientId, 0L);
	}

	/**
     * 最終応答受信時刻設定
     */
	public void setLastAckTime(String clientId) {
		this.lastAckMap.put(clientId, System.currentTimeMillis());
	}

	/**
     * 閉じるクライアントID取得
     */
	public String getCloseClientId() {
		return closeClientId;
	}

	/**
     * 閉じるクライアントID設定
     */
	public void setCloseClientId(String closeClientId) {
		this.closeClientId = closeClientId;
		// Closing an id also drops its ack tracking.
		if (this.lastAckMap.containsKey(closeClientId)) {
			this.lastAckMap.remove(closeClientId);
		}
	}

	/**
     * 最終応答受信時刻クリア
     */
	public void removeLastAckClient(String clientId) {
		if (this.lastAckMap.containsKey(clientId)) {
			this.lastAckMap.remove(clientId);
		}
	}

	/**
     * 送信メッセージ送信停止取得
     */
	public boolean isMsgPause() {
		return msgPause;
	}

	/**
     * 送信メッセージ送信停止設定
     */
	public void setMsgPause(boolean msgPause) {
		this.msgPause = msgPause;
	}

	/**
     * クライアント・SocketChannelというMap取得
     */
	public Map<String, SocketChannel> getClientsMap() {
		return clientsMap;
	}

	/**
     * クライアント・SocketChannelというMap設定
     */
	public void setClientsMap(String client, SocketChannel sc) {
		//そのクライアントに２重接続をクローズする
		closeClient(client);
		clientsMap.put(client, sc);
	}

	/**
     * ９９システムから機器へメッセージを送信する
     * @param client
     * @param sendBuff
     */
    public void sendMsgByClient(String client, ByteBuffer sendBuff) {
    	SocketChannel sc = clientsMap.get(client);
    	if (sc != null) {
	    	try {
				if(sc.isOpen() && sc.isConnected()) {
					// Loops until the buffer is drained. An IOException is logged and not
					// rethrown, and the channel stays in the map.
					while(sendBuff.hasRemaining()){
					      sc.write(sendBuff);
					}
	            }
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
    	}
	}
    /**
     * ９９システムから機器とのセッションを閉じる <br />
     * @param client　<br />
     */
    public void closeClient(String client) {
    	SocketChannel clntChan = clientsMap.get(client);

    	if (clntChan != null) {
	    	// The entry is removed only when the channel was open and close succeeded. An
	    	// already-closed channel stays mapped.
	    	if(clntChan.isOpen()) {
	    		try {
					clntChan.close();
					clientsMap.remove(client);
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}

	    		clntChan = null;
			}
		}
	}
}
