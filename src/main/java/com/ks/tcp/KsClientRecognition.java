/*
 * Recognizer whose recognize method returns null for any buffer.
 */
package com.ks.tcp;

import java.nio.ByteBuffer;

public class KsClientRecognition implements IClientRecognition {

	@Override
	public String recognize(ByteBuffer rBuff) {
		return null;
	}

}
