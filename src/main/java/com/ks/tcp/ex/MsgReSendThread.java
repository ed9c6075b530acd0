package com.ks.tcp.ex;

import com.ks.tcp.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Resends the messages queued by ExWriteBuffer.reSend(clientId, msg) until the client acknowledges
 * them (setLastAckTime) or reSendCount is passed.
 */
public class MsgReSendThread implements Runnable
{
	private Logger log = Logger.getLogger(getClass());
	private ExWriteBuffer wBuff;
	private int delayTime = 1;
	
	public MsgReSendThread(ExWriteBuffer wBuff){
		this.wBuff = wBuff;
	}
	
	public void run(){
		try{
			long curTime = System.currentTimeMillis();
			for(String key : wBuff.reSendBuffHt.keySet()){
				List<MessageInfo> msgLst = wBuff.reSendBuffHt.get(key);
				long lastAckTime = wBuff.getLastAckTime(key);
				// Iterating a copy lets messages be removed from msgLst inside the loop.
				for(MessageInfo msg : new ArrayList<MessageInfo>(msgLst)){
					if(lastAckTime > msg.getSendTime()){
						// acknowledged after it was sent
						msgLst.remove(msg);
					}else if(curTime - msg.getSendTime() > wBuff.getResTimeOut()){
						// As in WriteBuffer.reSend, a message is resent reSendCount times at most,
						// and dropped at its next timeout.
						if(msg.getReSendNum() < wBuff.getReSendCount()){
							wBuff.send(key, msg);
							msg.setSendTime(curTime);
							msg.setReSendNum(msg.getReSendNum() + 1);
						}else{
							msgLst.remove(msg);
						}
					}
				}
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
	}
}
