/*
 * Handles connect, read and write events for a non-blocking client socket driven by a selector.
 * handleConnect finishes a pending connection and sets the key to the configured interest set.
 * handleRead fills r_buff, stores the bytes in the ReadBuffer in one of three modes, and may write
 * an IImmediateResponse reply at once. handleWrite sends messages from the WriteBuffer and keeps
 * any unsent rest in w_buff for the next call. Every failure closes the channel, cancels the key,
 * clears isConnected and is rethrown; since buffers and flags are fields, one instance holds the
 * state of one channel.
 */
package com.ks.tcp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

/**
 * 客户端协议:处理连接、读、写事件
 * 可记录错误信息:无(若错，记录日志,关闭Channel)
 */
public class KsClientSelectProtocol implements TCPClientProtocol {

	protected Logger log=Logger.getLogger(this.getClass());
	
	/**
	 * The interest set every handler restores the key to; by default only reads are watched, so
	 * handleWrite runs only if this is changed or OP_WRITE is added.
	 */
	private int selectionKey=SelectionKey.OP_READ;
	
	/**
	 * One read takes at most this capacity, 1024 bytes unless setRbuff changes it; a longer
	 * message arrives over several handleRead calls.
	 */
	private ByteBuffer r_buff=ByteBuffer.allocate(1024);
	/**
	 * Holds a reply or an outgoing message; in handleWrite a position above 0 marks a compacted,
	 * partly sent rest.
	 */
	private ByteBuffer w_buff=ByteBuffer.allocate(1024);
	private ReadBuffer rBuff;
	private WriteBuffer wBuff;
	private boolean isResponse=false;//是否回写
	private boolean isAppend=true;//是否叠加
	private IImmediateResponse iResponse;
	private boolean isConnected=false;
	private int saveMode=1;//1：缺省 不解码 保存在 ReadBuffer 的 rData，2:保存在 rOrgDataList,3:解析后保存在 rDataList
	private boolean isBinary=true;//buff转string是否解码
	
	public KsClientSelectProtocol(){
		rBuff=new ReadBuffer();
		wBuff=new WriteBuffer();
	}
	
	@Override
	public void handleConnect(SelectionKey key) throws Exception {
			SocketChannel clntChan=null;
		try{
			clntChan = (SocketChannel) key.channel();
			// An already connected channel skips finishConnect and the interest change and is
			// simply marked connected.
			if (clntChan.isConnectionPending()) {
				if(!clntChan.finishConnect()) {
					throw new IOException("客户端连接服务器失败.");
				}
				//标记Channel准备好读写
				key.interestOps(selectionKey);
				log.info("客户端与服务器正在连接中。"+getClientInfo(clntChan));
			}
		isConnected=true;
		log.info("客户端连接到服务器。"+getClientInfo(clntChan));
		}catch (Exception ex) {
			isConnected=false;
			dispose(clntChan, key);
			log.error("客户端连接服务器失败。",ex);
			throw ex;
		}
	}

	@Override
	public void handleRead(SelectionKey key) throws IOException {
		SocketChannel clntChan=null;
		String remoteAddr="";
		try{
			r_buff.clear();
			clntChan = (SocketChannel) key.channel();
			remoteAddr=getClientInfo(clntChan);
			//返回-1表示对端已关闭，释放资源
			long bytesRead=clntChan.read(r_buff);
			if(bytesRead==-1){
				clntChan.close();
				clntChan=null;
				key.cancel();
				isConnected=false;
			}else if(bytesRead==0){
				// Zero bytes is not an error; the key just returns to the default interest set.
				key.interestOps(selectionKey);
			}else if(bytesRead>0){
				//读写模式由写转读
				r_buff.flip();
				// saveMode 2 and 3 go to list stores; any other value goes to putData along with
				// isAppend.
				if(saveMode==2){
					rBuff.putOrgDataList(r_buff);
				}else if(saveMode==3){
					rBuff.putDataList(r_buff, isBinary);
				}else{
					rBuff.putData(r_buff, isAppend);
				}
				//有回复信息
				if(isResponse){
					// Saving above read the buffer to its end; the reply reads it from the start.
					r_buff.rewind();
					// The reply becomes w_buff and is written in a blocking loop until empty, then
					// cleared to position 0, so the next handleWrite takes a fresh message; when a
					// reply is sent the interest set is left unchanged.
					w_buff=iResponse.response(r_buff);
					if(w_buff!=null){
						while(w_buff.hasRemaining()) clntChan.write(w_buff);
						w_buff.clear();
					}
				
				//无回复信息
				}else{
					key.interestOps(selectionKey);
				}
			}
			//指针指向开始，limit=capacity
			r_buff.clear();
		}catch (Exception ex) {
			dispose(clntChan,key);
			isConnected=false;
			log.error("客户端读取服务端数据失败。 remoteAddr:"+remoteAddr,ex);
			throw ex;
		}
	}

	@Override
	public void handleWrite(SelectionKey key) throws Exception {
		SocketChannel clntChan=null;
		String remoteAddr="";
		try{
			clntChan = (SocketChannel) key.channel();
			// The rest of a message that the last write left unsent goes first. A null message
			// means nothing is queued, so the key goes back to the default interest set.
			if(w_buff!=null && w_buff.position()>0) w_buff.flip();
			else w_buff=wBuff.getSendMsg();
			if(w_buff==null){
				key.interestOps(selectionKey);
			}else{
				clntChan.write(w_buff);
				// Interest returns to the default only when all bytes are sent. For example, with
				// 1000 bytes and 600 written, compact leaves 400 at the front at position 400, and
				// the next call flips and sends them.
				if (!w_buff.hasRemaining()) {
					key.interestOps(selectionKey);
				}
				//如果数据没有写完，则将未写入部分数据压缩到，buffer首部，待下次写入
				w_buff.compact();
			}
		}catch (Exception ex) {
			dispose(clntChan,key);
			isConnected=false;
			log.error("服务器向客户端写数据失败. remoteAddr:"+remoteAddr,ex);
			throw ex;
		}
	}

	private String getClientInfo(SocketChannel clntChan) throws IOException{
		// Drops the first character of the remote address's string form.
		return clntChan.getRemoteAddress().toString().substring(1);
	}
	
	/**
	 * Closing is skipped for an already closed channel; a non-null key is always cancelled, so the
	 * selector stops reporting it.
	 */
	private void dispose(SocketChannel clntChan,SelectionKey key) throws IOException{
		if(clntChan!=null && clntChan.isOpen()){
			clntChan.close();
			clntChan=null;
		}
		if(key!=null){
			key.cancel();
		}
	}

	/**
	 * Replaces the buffer with a new empty one of this size; any bytes it held are lost.
	 */
	public void setRbuff(int size){
		r_buff=ByteBuffer.allocate(size);
	}
	
	public void setWbuff(int size){
		w_buff=ByteBuffer.allocate(size);
	}

	public int getSelectionKey() {
		return selectionKey;
	}

	public void setSelectionKey(int selectionKey) {
		this.selectionKey = selectionKey;
	}

	public boolean isResponse() {
		return isResponse;
	}

	/**
	 * iResponse is read only while isResponse is true, so it must be non-null whenever isResponse
	 * is set.
	 */
	public void setResponse(boolean isResponse,IImmediateResponse response) {
		this.isResponse = isResponse;
		this.iResponse=response;
	}

	public WriteBuffer getwBuff() {
		return wBuff;
	}

	public void setwBuff(WriteBuffer wBuff) {
		this.wBuff = wBuff;
	}

	public ReadBuffer getrBuff() {
		return rBuff;
	}

	public void setrBuff(ReadBuffer rBuff) {
		this.rBuff = rBuff;
	}

	public boolean isAppend() {
		return isAppend;
	}

	public void setAppend(boolean isAppend) {
		this.isAppend = isAppend;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public int getSaveMode() {
		return saveMode;
	}

	public void setSaveMode(int saveMode) {
		this.saveMode = saveMode;
	}

	public boolean isBinary() {
		return isBinary;
	}

	public void setBinary(boolean isBinary) {
		this.isBinary = isBinary;
	}
	
}
