/*
 * Copies the received bytes into a new buffer and prints them as text. It answers with a fixed
 * byte reply only when the fifth space-separated token is "01". Otherwise it returns null.
 */
package com.ks.tcp.test;

import com.ks.tcp.IImmediateResponse;
import com.ks.tcp.KsImmediateResponse;
import com.ks.util.KsConvert;

import java.nio.ByteBuffer;

public class TestImmediateResponse extends KsImmediateResponse implements IImmediateResponse {

	@Override
	public ByteBuffer response(ByteBuffer rBuff) {
		// Sized from the limit, so this assumes rBuff's position starts at 0.
		ByteBuffer bb = ByteBuffer.allocate(rBuff.limit());
		// 複製收到的資料。
		while (rBuff.remaining() > 0) {
			bb.put(rBuff.get());
		}
		String response = KsConvert.byteArrayToDecimalString(bb.array());
		System.out.println(response);
		String[] info = response.split(" ");

		// The length check keeps shorter input from throwing when it reads index 4.
		if (info.length > 4 && "01".equals(info[4])) {
			// 回覆接收命令。
			String reply = "5A A5 08 01 01 50 FE FF";
			return ByteBuffer.wrap(KsConvert.strToByte(reply));
		}
		return null;
	}

}
