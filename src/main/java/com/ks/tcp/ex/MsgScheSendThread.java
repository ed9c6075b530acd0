package com.ks.tcp.ex;

import com.ks.tcp.MessageInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MsgScheSendThread implements Runnable
{
	private Logger log = Logger.getLogger(getClass());
	private ExWriteBuffer wBuff;
	/** The client's last send time as each message's own send left it. */
	private Map<MessageInfo, Long> ownSendTime = new WeakHashMap<MessageInfo, Long>();
	
	public MsgScheSendThread(ExWriteBuffer wBuff){
		this.wBuff = wBuff;
	}
	
	public void run(){
		
		try{
			// One timestamp is used for the whole run.
			Date curDt = new Date();		
			ConcurrentHashMap<String, List<MessageInfo>> msgHt = wBuff.getScheSendBuffHt();
			for(String key : msgHt.keySet()){
				List<MessageInfo> msgLst = msgHt.get(key);
				long sub = 0;
				if(msgLst != null){
					// Iterating a copy lets messages be removed from msgLst inside the loop.
					List<MessageInfo> tmpLst = new ArrayList<MessageInfo>();
					
					for(MessageInfo msg:msgLst){					
						tmpLst.add(msg);
					}
					for(MessageInfo msg:tmpLst){
						// A positive schedule time is a one-off start. Once reached, the message
						// is sent and the time is zeroed. Messages without an interval are then
						// removed.
						if(msg.getScheduleTime() > 0){
							if(curDt.getTime() >= msg.getScheduleTime()){
								if(wBuff.send(key,msg)) ownSendTime.put(msg, wBuff.getLastSendTime(key));
								msg.setSendTime(curDt.getTime());
								msg.setScheduleTime(0L);
								if(msg.getIntvTime() <= 0){
									msgLst.remove(msg);
								}
							}
						}else{
							if(msg.getIntvTime() > 0){
								// sub is how late the message is, e.g. sent 10000, interval 3000,
								// now 14000 gives sub 1000. sendTime then becomes 13000, so the
								// period does not drift. sendTime advances even when a recent send
								// of another message to this key skips the resend; the message's own
								// last send never does.
								sub = curDt.getTime() - msg.getSendTime() - msg.getIntvTime();
								if(sub >= 0){
									Long lastSendTime = wBuff.getLastSendTime(key);
									if(lastSendTime.equals(ownSendTime.get(msg)) || curDt.getTime()  - lastSendTime >= msg.getIntvTime()){
										if(wBuff.send(key,msg)) ownSendTime.put(msg, wBuff.getLastSendTime(key));
									}
									if(msg.getSendTime() > 0) {
										msg.setSendTime(curDt.getTime()-sub);
									}else {
										msg.setSendTime(curDt.getTime());
									}
								}
							}else{									
								// A message with no schedule and no interval is sent once and then
								// removed.
								wBuff.send(key,msg);
								msgLst.remove(msg);
							}
						}												
					}
				}				
			}
			
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
	}
}
