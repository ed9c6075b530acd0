/*
 * Default reply handler that returns the received buffer itself, so with isResponse on, the client
 * echoes what it read. It keeps the last remote address and client id for subclasses.
 */
package com.ks.tcp;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class KsImmediateResponse implements IImmediateResponse {

	private String remoteAddr;
	private String clientId;
	private Map<String, Long> lastAckMap=new HashMap<String,Long>();
	
	//子类重写该方法
	@Override
	public ByteBuffer response(ByteBuffer rBuff) {
		return rBuff;
	}

	@Override
	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr=remoteAddr;
	}
	
	@Override
	public void setClientId(String clientId){
		this.clientId=clientId;
	}
	
	protected String getClientId(){
		return this.clientId;
	}
	
	protected String getRemoteAdd(){
		return this.remoteAddr;
	}

	@Override
	public Long getLastAckTime(String clientId) {
		// This class never writes to lastAckMap, so every id, including null, returns 0.
		if(lastAckMap.containsKey(clientId)){
			return lastAckMap.get(clientId);
		}else{
			return 0L;
		}
	}
	
}
