/*
 * Holds the bytes received from a connection in one fixed-size ByteBuffer, plus two capped logs of
 * incoming chunks. putData copies incoming bytes into the buffer, and readData copies out
 * everything written so far and then empties it. putDataList keeps each chunk as text with a
 * timestamp, putOrgDataList keeps raw copies, and their getters hand back the entries and clear
 * them.
 */
package com.ks.tcp;

import com.ks.util.KsConvert;
import com.ks.util.KsDateUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * アプリケーションバッファー共通処理
 *
 */
public class ReadBuffer {


	/**
	 * 読込ByteBuffer
	 */
	private ByteBuffer readData;

	/**
	 * 読込ByteBufferサイズ
	 */
	private int readSize;

	/**
	 * 読込データ格納用
	 */
	private Hashtable<String,ByteBuffer> dataHt  = new Hashtable<String,ByteBuffer>();

	/**
	 * 読込データ格納用
	 */
	private List<String> dataList = new ArrayList<String>();

	/**
	 * 読込データ格納用
	 */
	private List<ByteBuffer> orgDataList = new ArrayList<ByteBuffer>();

	/**
	 *読込バッファー初期処理
	 *<p>デフォルトバッファーサイズ4096</p>
	 */
	public ReadBuffer() {
		this.readData = ByteBuffer.allocate(4096);
		this.readSize = 4096;
	}

	/**
	 *読込バッファー初期処理
	 *
	 * @param readSize 読込バッファーサイズ
	 */
	public ReadBuffer(int readSize) {
		this.readData = ByteBuffer.allocate(readSize);
		this.readSize = readSize;
	}

	/**
	 *読込データ取込処理
	 */
	public synchronized ByteBuffer readData() {
		// flip limits reading to the bytes written so far, so the copy is exactly that size. clear
		// then makes the whole buffer writable again, so a second call with no putData between
		// returns an empty buffer.
		readData.flip();
		ByteBuffer rBuff = ByteBuffer.allocate(readData.limit());
		while (readData.remaining() > 0) {
			rBuff.put(readData.get());
		}
		readData.clear();
		return rBuff;
	}

	/**
	 * 読込データ取得処理
	 */
	public ByteBuffer getData(String key) {
		synchronized(this.dataHt) {
			ByteBuffer bb = dataHt.get(key);
			// An unknown key gives an empty buffer. The stored buffer is flipped, copied and
			// cleared, so each call drains it.
			if (bb == null) return ByteBuffer.allocate(0);
			bb.flip();
			ByteBuffer rBuff = ByteBuffer.allocate(bb.limit());
			while (bb.remaining() > 0) {
				rBuff.put(bb.get());
			}
			bb.clear();
			return rBuff;
		}
	}

	/**
	 *読込データ格納
	 */
	public synchronized void putData(ByteBuffer orgData, boolean isAppend) {
		// Without append, earlier unread bytes are thrown away. Example: readSize 4096, position
		// 4000, a 200-byte chunk gives 4200 > 4096, so the held bytes are dropped and the chunk
		// starts at 0.
		if (!isAppend) {
			readData.clear();
		}
		if (readData.position() + orgData.limit() > readSize) {
			readData.clear();
		}
		//読込データ保存
		while (orgData.remaining() > 0) {
			this.readData.put(orgData.get());
		}
	}

	/**
	 *読込済データ圧縮
	 */
	public synchronized void removeData() {
		this.readData.compact();
	}

	/**
	 *読込データリスト格納
	 */
	public synchronized void putDataList(ByteBuffer orgData, boolean isBinary) {
		//読込データ保存
		ByteBuffer bb = ByteBuffer.allocate(orgData.limit());
		while (orgData.remaining() > 0) {
			bb.put(orgData.get());
		}
		String dt = KsDateUtils.getDateTime("yyyy-MM-dd HH:mm:ss");
		if (isBinary) {
			// Binary chunks become decimal text through KsConvert, and the rest are decoded in the
			// platform default charset. The timestamp is appended with no separator.
			this.dataList.add(KsConvert.byteArrayToDecimalString(bb.array()) + dt);
		}
		else {
			this.dataList.add(new String(bb.array()) + dt);
		}
		// Past 1000 entries the whole list is dropped, not just the oldest.
		if (this.dataList.size() > 1000) {
			this.dataList.clear();
		}
	}

	/**
	 *読込データ取得
	 */
	public synchronized List<String> getDataList() {
			//読込データ取得
		List<String> lst = new ArrayList<String>();
		for (String data : this.dataList) {
			lst.add(data);
		}
		// The caller gets a copy and the held list is emptied, so each entry is returned once.
		this.dataList.clear();

		return lst;
	}

	/**
	 *読込データリスト格納
	 */
	public synchronized void putOrgDataList(ByteBuffer orgData) {
		//読込データ保存
		ByteBuffer bb = ByteBuffer.allocate(orgData.limit());
		while (orgData.remaining() > 0) {
			bb.put(orgData.get());
		}
		this.orgDataList.add(bb);
		if (this.orgDataList.size() > 1000) {
			this.orgDataList.clear();
		}
	}

	/**
	 *読込データ取得
	 */
	public synchronized List<ByteBuffer> getOrgDataList() {
			//読込データ取得
		List<ByteBuffer> lst = new ArrayList<ByteBuffer>();
		for (ByteBuffer bb : this.orgDataList) {
			lst.add(bb);
		}
		this.orgDataList.clear();

		return lst;
	}

}
