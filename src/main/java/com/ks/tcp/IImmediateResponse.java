/*
 * Builds a reply to received bytes, receives the peer's address and id, and reports per-client
 * acknowledgement times.
 */
package com.ks.tcp;

import java.nio.ByteBuffer;

public interface IImmediateResponse {

	public ByteBuffer response(ByteBuffer rBuff);
	
	public void setRemoteAddr(String remoteAddr);
	
	public void setClientId(String clientId);
	
	public Long getLastAckTime(String clientId);
}
