/*
 * Sends one message from the write buffer's single-send map to its key through ExWriteBuffer.send,
 * and does not remove the entry here; an empty map sends nothing.
 */
package com.ks.tcp.ex;

import com.ks.tcp.MessageInfo;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MsgScheSingleSendThread implements Runnable
{
	private Logger log = Logger.getLogger(getClass());
	private ExWriteBuffer wBuff;
	
	public MsgScheSingleSendThread(ExWriteBuffer wBuff){
		this.wBuff = wBuff;
	}
	
	public void run(){
		try{
			ConcurrentHashMap<String, MessageInfo> msgHt = wBuff.getScheSingleSendBuffHt();
			// Only the first entry is sent per run.
			for(String key : msgHt.keySet()){				
				// ConcurrentHashMap iterates in hash order, not insertion order, so the key served
				// is not chosen by arrival.
				MessageInfo msg = msgHt.get(key);
				wBuff.send(key,msg);
				break;
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);		
		}
	}
}
