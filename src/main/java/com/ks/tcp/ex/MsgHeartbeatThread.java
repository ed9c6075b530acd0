/*
 * Each run makes one pass over the write buffer's single-send map and resends each key's message
 * once that key has gone pingIntv minus one seconds without a send; exceptions are logged.
 */
package com.ks.tcp.ex;

import com.ks.tcp.MessageInfo;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MsgHeartbeatThread implements Runnable
{
	private Logger log = Logger.getLogger(getClass());
	private ExWriteBuffer wBuff;
	private int pingIntv = 0;
	public MsgHeartbeatThread(ExWriteBuffer wBuff, int pingIntv){
		this.wBuff = wBuff;
		this.pingIntv = pingIntv;
	}
	public void run(){
		
		try{
			ConcurrentHashMap<String, MessageInfo> msgHt = wBuff.getScheSingleSendBuffHt();
			Date curDt = new Date();		
			for(String key : msgHt.keySet()){
				MessageInfo msg = msgHt.get(key);				
				// For example, a pingIntv of 30 gives a threshold of 29000 ms.
				if((curDt.getTime() - wBuff.getLastSendTime(key)) >= ((pingIntv -1) *1000)){
					wBuff.send(key,msg);
				}				
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
	}
}
