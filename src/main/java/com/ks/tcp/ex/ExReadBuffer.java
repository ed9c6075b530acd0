/*
 * Buffers bytes received from a connection in one of three forms: one fixed-capacity ByteBuffer
 * filled by putData and drained by readData, a capped list of timestamped strings, and a capped
 * list of raw byte copies, each list drained by its own getter. All methods but getData lock the
 * instance; getData locks dataHt instead.
 */
package com.ks.tcp.ex;

import com.ks.util.KsConvert;
import com.ks.util.KsDateUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 接收数据缓存类
 *
 */
public class ExReadBuffer {
  
    private ByteBuffer readData;
    private int readSize = 4096;     
    private Hashtable<String, ByteBuffer> dataHt = new Hashtable<String, ByteBuffer>();
    private List<String> dataList = new ArrayList<String>();
    private List<ByteBuffer> orgDataList = new ArrayList<ByteBuffer>();
    public ExReadBuffer(){
    	this.readData = ByteBuffer.allocate(readSize);
    }
    
    /**
     * Keeps readSize equal to the allocated capacity, which the overflow check in putData relies
     * on.
     */
    public ExReadBuffer(int readSize){
    	this.readData = ByteBuffer.allocate(readSize);
    	this.readSize = readSize;
    }
    
    /**
     * 读取数据
     * @return 字节数组
     */
    public synchronized ByteBuffer readData(){
    	// Flip exposes bytes 0..position, the copy has exactly that length, and clear empties the
    	// buffer for the next putData; the returned copy's position is left at its limit.
    	readData.flip(); 
    	ByteBuffer rBuff = ByteBuffer.allocate(readData.limit());
    	while(readData.remaining() > 0){
    		rBuff.put(readData.get());
    	}
    	readData.clear();
    	return rBuff;
    }
    
    /**
     * 根据KEY值读取数据
     * @param key
     * @return 字节数组
     */
    public ByteBuffer getData(String key){
    	synchronized(dataHt){
	    	ByteBuffer bb = dataHt.get(key);
	    	// An unknown key gives an empty buffer.
	    	if(bb == null) return ByteBuffer.allocate(0);
	    	bb.flip();
	    	ByteBuffer rBuff = ByteBuffer.allocate(bb.limit());
	    	while(bb.remaining() > 0){
	    		rBuff.put(bb.get());
	    	}
	    	bb.clear();
	    	return rBuff;
    	}
    }
    
    /**
     * 插入数据
     * @param orgData 原始数据
     * @param isAppend 是否追加
     */
    public synchronized void putData(ByteBuffer orgData,boolean isAppend){
	    if(!isAppend){
	    	readData.clear();
	    }
	       
	    // Example with readSize 4096: 4000 bytes held plus a chunk of limit 200 gives 4200 > 4096,
	    // so the held bytes are dropped and the chunk is written from position 0.
	    if(readData.position() + orgData.limit() > readSize){
	    	readData.clear();
	    }
	    while(orgData.remaining() > 0){
	    	readData.put(orgData.get());
	    } 
    }
    
    /**
     * 压缩缓冲区
     */
    public synchronized void removeData(){
    	readData.compact();
    }
    
    /**
     * 插入数据
     * @param orgData 原始数据
     * @param isBinary 是否2进制
     */
    public synchronized void putDataList(ByteBuffer orgData,boolean isBinary){
    	ByteBuffer bb = ByteBuffer.allocate(orgData.limit());
    	while(orgData.remaining() > 0){
    		bb.put(orgData.get());
    	}
    	// The timestamp follows the text with no separator; binary data is first rendered as a
    	// decimal string.
    	String dt = KsDateUtils.getDateTime("yyyy-MM-dd HH:mm:ss");
    	if(isBinary){
    		dataList.add(KsConvert.byteArrayToDecimalString(bb.array()) + dt);
    	}else{
    		dataList.add(new String(bb.array()) + dt);
    	}
    	
    	// On the 1001st entry the whole list is emptied, not trimmed.
    	if(dataList.size()>1000){
    		dataList.clear();
    	}
    }
    
    /**
     * 读取数据
     * @return 字符串列表
     */
    public synchronized List<String> getDataList(){
	   List<String> lst = new ArrayList<String>();
	   for(String data : dataList){
		   lst.add(data);
	   }
	   // Copy and clear run under one lock, so no entry is returned by two calls.
	   dataList.clear();
	   return lst;
    }
    
    /**
     * 插入数据
     * @param orgData 原始数据
     */
    public synchronized void putOrgDataList(ByteBuffer orgData){
    	ByteBuffer bb = ByteBuffer.allocate(orgData.limit());
    	while(orgData.remaining() > 0){
    		bb.put(orgData.get());
    	}
    	orgDataList.add(bb);
    	
    	if(orgDataList.size()>1000){
    		orgDataList.clear();
    	}
    }
    
    /**
     * 读取数据
     * @return 原始数据列表
     */
    public synchronized List<ByteBuffer> getOrgDataList(){
	   List<ByteBuffer> lst = new ArrayList<ByteBuffer>();
	   for(ByteBuffer bb : orgDataList){
		   lst.add(bb);
	   }
	   orgDataList.clear();
	   return lst;
    }
}
