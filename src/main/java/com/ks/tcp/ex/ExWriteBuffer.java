/*
 * Holds outgoing messages and connected channels for a TCP endpoint. On the server side
 * putSendData queues messages per registered client under the upper-cased id and readSendData
 * hands them out one at a time; on the client side setSendMsg and getSendMsg share one FIFO list.
 * send and sendAll skip the queues and write straight to channels in clientsMap, stamping
 * lastSendMap. Scheduled, single scheduled and resend messages are only stored in maps here, read
 * through getters or removed by id. Message text becomes bytes through KsConvert.strToByte, or
 * String.getBytes when sendType is 1.
 */
package com.ks.tcp.ex;

import com.ks.tcp.MessageInfo;
import com.ks.util.KsConvert;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 客发送数据缓存类
 */
public class ExWriteBuffer {
	   
	/*** 日志 ***/
	private Logger log = Logger.getLogger(getClass());

	/*** 定时消息 ***/
	protected ConcurrentHashMap<String, List<MessageInfo>> scheSendBuffHt=new ConcurrentHashMap<String, List<MessageInfo>>();
	/*** 需重发 ***/
	protected ConcurrentHashMap<String, List<MessageInfo>> reSendBuffHt=new ConcurrentHashMap<String, List<MessageInfo>>();
	/*** 定时单笔消息 ***/
	protected ConcurrentHashMap<String, MessageInfo> scheSingleSendBuffHt=new ConcurrentHashMap<String, MessageInfo>();
	/*** 单个 ***/
	protected List<MessageInfo> sendMsgList=new ArrayList<MessageInfo>();
	/*** 最终发送时间 **/
	private Map<String, Long> lastSendMap = new HashMap<String, Long>();
	/*** 接收应答时间 **/
	private Map<String, Long> lastAckMap = new HashMap<String, Long>();
	/*** 消息序列 **/
	private Integer  messageCount=0;
	/*** 应答超时 **/
	private int resTimeOut = 3000;
	/*** 群发 **/
	private boolean ismass=false;
	/*** 重发 **/
	private boolean reSendFlg = false;
	/*** 消息锁 **/
	private boolean msgLock = false;
	/*** 消息重发次数 **/
	private int reSendCount = 3;
	/*** 消息停发 **/
	private boolean msgPause = false;
	/*** 发送间隔 **/
	private int sendInterval = 5;
	/**
	 * Set through setCloseClientId, which also drops that client's entry from lastAckMap.
	 */
	private String closeClientId;
	/*** 连接客户 **/
	private Map<String,SocketChannel> clientsMap = new HashMap<String, SocketChannel>();
	/*** 发送缓冲区 **/
	protected ConcurrentHashMap<String, List<MessageInfo>> sendBuffHt=new ConcurrentHashMap<String, List<MessageInfo>>();
	

    public ExWriteBuffer(){
    		
    }
    
    
 // =================================服务端发送方法===================================    
    
    /**
     * 读取发送队列数据
     * @return 字节数组
     */
    public synchronized ByteBuffer readSendData(String clientId){
    	
    	try{
    		// Queues are keyed by the upper-cased id, but lastSendMap below uses the id as passed,
    		// so "abc" and "ABC" share a queue but not a send time.
    		List<MessageInfo> sendDataList = sendBuffHt.get(clientId.toUpperCase());
    		if (sendDataList == null || sendDataList.size()==0){
    			// With nothing queued for this client the other queues are scanned: if any holds
    			// messages, null is returned at once without sleeping; only when all are empty
    			// does the call sleep sendInterval ms (default 5) before returning null.
    			Object[] obj = sendBuffHt.keySet().toArray();
    			for (Object s : obj){
    				String key = (String)s;
    				sendDataList = sendBuffHt.get(key);
    				if (sendDataList == null || sendDataList.size()<=0){
    					continue;
    				}
    				
    				return null;
    			}
    			TimeUnit.MILLISECONDS.sleep(sendInterval);
    			return null;
    		}
    		
    		MessageInfo msg = sendDataList.get(0);
    		// A null message or null text is dropped from the head and null returned, so the next
    		// call reaches the message behind it.
    		if(msg==null || msg.getMessages()==null){
    			sendDataList.remove(0);
    			return null;
    		}
    		// strToByte runs first for every message; sendType 1 then replaces its result with
    		// getBytes in the platform default charset.
    		ByteBuffer sendBuff = ByteBuffer.wrap(KsConvert.strToByte(msg.getMessages()));
    		if(msg.getSendType()==1){
    			sendBuff = ByteBuffer.wrap(msg.getMessages().getBytes());
    		}
    		// The head is removed only after conversion succeeded; if conversion throws, the catch
    		// logs it and the message stays at the head for the next call.
    		sendDataList.remove(0);
    		lastSendMap.put(clientId, System.currentTimeMillis());
    		return sendBuff;
    	}catch(Exception e){
    		log.error(e.getMessage(),e);
    	}
    	return null;
    	
    }
    
    /**
     * 存入队列
     * @param clientId 客户ID
     * @param msg 消息
     */
    public synchronized void putSendData(String clientId,MessageInfo msg){
    	// Only clients registered through setClientsMap, matched on the exact id, can be queued
    	// for. The lock is the one readSendData holds, as both change the same lists.
    	if(clientsMap.get(clientId)==null) return;
    	// A missing or empty list is replaced by a new one; a non-empty list is appended in place,
    	// keeping FIFO order with readSendData taking index 0.
    	List<MessageInfo> sendDataList = sendBuffHt.get(clientId.toUpperCase());
    	if (sendDataList == null || sendDataList.size()==0){
    		sendDataList = new ArrayList<MessageInfo>();   		
    	}
		sendDataList.add(msg);
		sendBuffHt.put(clientId.toUpperCase(), sendDataList);   	
    	
    }
    
    /**
     * 排序
     * @param msgList
     */
    protected void sort(List<MessageInfo> msgList){
    	Collections.sort(msgList, new Comparator<MessageInfo>() {
    		public int compare(MessageInfo msg1, MessageInfo msg2) {
                    return msg1.getSortKey().compareTo(msg2.getSortKey());
            }
        });
    	
    }
    
 // =================================客户端发送方法===================================    
    
    /**
     * 读取数据
     * @return 字节数组
     */
    public ByteBuffer getSendMsg(){
    	
    	// Locks the list rather than the instance, so it never waits on the server-side methods;
    	// the sleeps below happen while holding it, so setSendMsg can block for up to sendInterval
    	// ms.
    	synchronized(sendMsgList){
    		try{
        		if(sendMsgList.size()==0) {
        			TimeUnit.MILLISECONDS.sleep(sendInterval);
        			return null;
        		}
        		
        		MessageInfo msg = sendMsgList.get(0);
        		// A message with no text is taken off the list so it cannot block the ones behind it.
        		if(msg==null || msg.getMessages()==null){
        			sendMsgList.remove(0);
        			TimeUnit.MILLISECONDS.sleep(sendInterval);
        			return null;
        		}
        		ByteBuffer sendBuff = ByteBuffer.wrap(KsConvert.strToByte(msg.getMessages()));
        		if(msg.getSendType()==1){
        			sendBuff = ByteBuffer.wrap(msg.getMessages().getBytes());
        		}
        		sendMsgList.remove(0);
        		return sendBuff;
        	}catch(Exception e){
        		log.error(e.getMessage(),e);
        	}
        	return null;
    	}
    	
    }
    
    /**
     * 存入队列
     * @param msg 消息
     */
    public void setSendMsg(MessageInfo msg){
    	synchronized(sendMsgList){
			sendMsgList.add(msg);
    	}	
    }
    
    /**
     * 消息序列
     * @return
     */
    public synchronized int getMessageCount(){
    	return this.messageCount;
    }
    
    /**
     * 消息序列递增，超过99999999时从1重新开始
     * @return 递增后的序列
     */
    public int getIncrementMsgCount(){
    	synchronized(this){
    		// Keeps the range 1..99999999: starting from 0 the first call returns 1, and at
    		// 99999999 the next call computes 100000000, which exceeds the bound and becomes 1.
    		messageCount = messageCount + 1;
    		if(messageCount > 99999999){
    			messageCount = 1;
    		}
    		return messageCount;
    	}
    }
    
    
    /**
     * 群发
     * @return
     */
    public boolean isIsmass() {
		return ismass;
	}

    /**
     * 群发
     * @param ismass
     */
	public void setIsmass(boolean ismass) {
		this.ismass = ismass;
	}
	
	/**
	 * 应答超时
	 * @return
	 */
	public int getResTimeOut() {
		return resTimeOut;
	}

	/**
	 * 应答超时
	 * @param resTimeOut
	 */
	public void setResTimeOut(int resTimeOut) {
		this.resTimeOut = resTimeOut;
	}

	/**
	 * 消息重发
	 * @return reSendFlg
	 */
	public boolean isReSendFlg() {
		return reSendFlg;
	}
    
	/**
	 * 消息重发
	 * @param reSendFlg
	 */
	public void setReSendFlg(boolean reSendFlg) {
		this.reSendFlg = reSendFlg;
	}

	/**
	 * 消息重发次数
	 * @return reSendCount
	 */
	public int getReSendCount() {
		return reSendCount;
	}
	
	/**
	 * 消息重发次数
	 * @param reSendCount
	 */
	public void setReSendCount(int reSendCount) {
		this.reSendCount = reSendCount;
	}

	/**
	 * 判断消息自动发送是否锁定
	 * @return
	 */
	public boolean isMsgLock() {
		return msgLock;
	}

	/**
	 * 锁定-解除锁定
	 * @param msgLock
	 */
	public void setMsgLock(boolean msgLock) {
		this.msgLock = msgLock;
	}

	/**
	 * 定时发送时间
	 * @return sendInterval
	 */
	public int getSendInterval() {
		return sendInterval;
	}

	/**
	 * 定时发送时间
	 * @param sendInterval
	 */
	public void setSendInterval(int sendInterval) {
		this.sendInterval = sendInterval;
	}

	/**
	 * 最后发送时间
	 * @param clientId
	 * @return 发送时间
	 */
	public Long getLastSendTime(String clientId){	
		// 0 means no send has been recorded for this exact id by readSendData or send.
		if(lastSendMap.containsKey(clientId)){
			return lastSendMap.get(clientId);
		}else{
			return 0L;
		}
	}
	
	/**
	 * 接收应答时间
	 * @param clientId
	 * @return 应答时间
	 */
	public long getLastAckTime(String clientId){	
		// Three states: -1 when the id is not tracked, 0 after setInitLastAckTime before any ack,
		// otherwise the epoch milliseconds of the last setLastAckTime.
		if(lastAckMap.containsKey(clientId)){
			return lastAckMap.get(clientId);
		}else{
			return -1;
		}
	}
	
	/**
	 * 初始化接收应答时间
	 * @param clientId
	 */
	public void setInitLastAckTime(String clientId){	
		lastAckMap.put(clientId,0L);
	}
	
	/**
	 * 接收应答时间
	 * @param clientId
	 */
	public void setLastAckTime(String clientId){	
		lastAckMap.put(clientId,System.currentTimeMillis());
	}
	
	/**
	 * 最后关闭ID
	 * @return closeClientId
	 */
	public String getCloseClientId() {
		return closeClientId;
	}

	/**
	 * 最后关闭ID
	 * @param closeClientId
	 */
	public void setCloseClientId(String closeClientId) {
		this.closeClientId = closeClientId;
		if(lastAckMap.containsKey(closeClientId)){
			lastAckMap.remove(closeClientId);
		}
	}
	/**
	 * 移除应答时间
	 * @param clientId
	 */
	public void removeLastAckClient(String clientId){	
		if(lastAckMap.containsKey(clientId)){
			lastAckMap.remove(clientId);
		}
	}

	/**
	 * 消息停发
	 * @return
	 */
	public boolean isMsgPause() {
		return msgPause;
	}

	/**
	 * 消息停发
	 * @param msgPause
	 */
	public void setMsgPause(boolean msgPause) {
		this.msgPause = msgPause;
	}
   
    /**
     * 连接客户
     */
	public Map<String, SocketChannel> getClientsMap() {
		// Returns the live map, not a copy; changes made by callers affect send, sendAll and
		// putSendData.
		return clientsMap;
	}
	
    /**
     * 连接客户
     */
	public void setClientsMap(String client,SocketChannel sc){
		// An open channel already stored under this id is closed first, so re-registering a client
		// replaces its old connection rather than leaving it open.
		closeClient(client);
		clientsMap.put(client,sc);
	}
	
    
    /**
     * 发送
     */
	public boolean send(String clientId,MessageInfo msg){
		try{
			// Returns false without writing while msgLock is set, when the id has no channel or it
			// is not connected, and when write throws IOException.
			if(msgLock==true){
				return false;
			}
			
			SocketChannel sc = clientsMap.get(clientId);
			if(sc==null||!sc.isConnected()){
				return false;
			}
			ByteBuffer sendBuff = ByteBuffer.wrap(KsConvert.strToByte(msg.getMessages()));
			if(msg.getSendType()==1){
				sendBuff = ByteBuffer.wrap(msg.getMessages().getBytes());
			}
			sc.write(sendBuff);
			lastSendMap.put(clientId, System.currentTimeMillis());
			return true;
		}catch(IOException e){
			log.error(e.getMessage(),e);
		}
		return false;
	}
	
    /**
     * 发送给所有客户
     */
	public void sendAll(MessageInfo msg){

		// Each client is tried in turn; a false from one send does not stop the rest, and the
		// results are discarded.
		for(String key:clientsMap.keySet()){
			this.send(key, msg);
		}
	}
	
	/**
     * 存入定时消息
     * @param clientId
     * @param msg
     */
    public void scheSend(String clientId,MessageInfo msg){
    	// Unlike putSendData, the id is used as given and need not be registered; an empty or
    	// missing list is replaced, otherwise the message is appended.
    	List<MessageInfo> sendDataList = scheSendBuffHt.get(clientId);
    	if (sendDataList == null || sendDataList.size()==0){
    		sendDataList = new ArrayList<MessageInfo>();   		
    	}
		sendDataList.add(msg);
		scheSendBuffHt.put(clientId, sendDataList);
    	
    }
	
	/**
	 * 移除定时消息
	 */
	public void removeScheMsg(String clientId){  
		scheSendBuffHt.remove(clientId);
	}
    
	
	/**
	 * 移除定时消息
	 */
	public void removeAllScheMsg(){  
		scheSendBuffHt.clear();
	}
    
	/**
     * 存入定时单笔消息
     * @param clientId
     * @param msg
     */
    public void scheSingleSend(String clientId,MessageInfo msg){
    	
		// One message per client: a later call replaces the earlier one.
		scheSingleSendBuffHt.put(clientId, msg);
    	
    }
	
	/**
	 * 移除定时单笔消息
	 */
	public void removeSingleMsg(String clientId){  
		scheSingleSendBuffHt.remove(clientId);
	}
    
	
	/**
	 * 移除定时单笔消息
	 */
	public void removeAllSingleMsg(){  
		scheSingleSendBuffHt.clear();
	}
	
	/**
     * 存入重发队列
     */
	public void reSend(String clientId,MessageInfo msg){
		List<MessageInfo> sendDataList = reSendBuffHt.get(clientId);
    	if (sendDataList == null || sendDataList.size()==0){
    		sendDataList = new ArrayList<MessageInfo>();   		
    	}
		sendDataList.add(msg);
		reSendBuffHt.put(clientId, sendDataList);
	}
	
	/**
	 * 定时消息缓存
	 * @return scheSendBuffHt
	 */
	public ConcurrentHashMap<String, List<MessageInfo>> getScheSendBuffHt() {
		return scheSendBuffHt;
	}

	/**
	 * 关闭客户
	 */
	public void closeClient(String client){
		SocketChannel clntChan = clientsMap.get(client);
		// The entry is removed only after an open channel closes without error; a channel already
		// closed, or whose close throws, stays in the map until removeClient.
		if (clntChan != null && clntChan.isOpen()) {
			try {
				clntChan.close();
				clientsMap.remove(client);
			} catch (IOException e) {
				log.error(e.getMessage(),e);
			}
			clntChan = null;
		}
	}
	
	/**
	 * 关闭所有客户
	 */
	public void closeClientAll(){
		// iterate over a copy because entries are removed inside the loop
		for(String client:new ArrayList<String>(clientsMap.keySet())){
			SocketChannel clntChan = clientsMap.get(client);
			if (clntChan != null && clntChan.isOpen()) {
				try {
					clntChan.close();
					clientsMap.remove(client);
				} catch (IOException e) {
					log.error(e.getMessage(),e);
				}
				clntChan = null;
			}
		}
	}
	
	/**
	 * 移除客户
	 */
	public void removeClient(String client){
		// Drops the entry without closing the channel; KsExClientSelectProtocol calls this after
		// it has already disposed of the channel.
		clientsMap.remove(client);
	}

	/**
	 * 定时单笔消息缓存
	 * @return
	 */
	public ConcurrentHashMap<String, MessageInfo> getScheSingleSendBuffHt() {
		return scheSingleSendBuffHt;
	}

	
	
}
