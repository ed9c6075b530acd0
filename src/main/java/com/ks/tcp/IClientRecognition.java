/*
 * Declares one hook that derives a unique client identifier from received bytes.
 */
package com.ks.tcp;

import java.nio.ByteBuffer;

public interface IClientRecognition {

	/**
	 * 返回唯一标识符，如：id，IMEI ,MAC,IPV4
	 */
	public String recognize(ByteBuffer rBuff);
	
}
