package com.ks.tcp.ex;

import com.ks.tcp.IImmediateResponse;
import com.ks.tcp.TCPClientProtocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

/**
 * TCPClient用实现类
 */
public class KsExClientSelectProtocol implements TCPClientProtocol{

    protected Logger log = Logger.getLogger(getClass());
    
    /**
     * Handlers restore this interest set after connect, empty reads and finished writes.
     */
    private int selectionKey=SelectionKey.OP_READ;
    private ByteBuffer r_buff = ByteBuffer.allocate(1024);
    private ByteBuffer w_buff = ByteBuffer.allocate(1024);	    
    private ExReadBuffer rBuff;
    private ExWriteBuffer wBuff;
    
    /*** 发送应答状态 **/
    private boolean isResponse = false;
   
    /*** 读取时是否追加 **/
    private boolean isAppend = true;
    
    private IImmediateResponse iResponse;
    
    /*** 连接状态 **/
    private boolean isConnected = false;
    
    /*** 数据保存模式 **/
    private int saveMode = 1; // 1默认，2原始byte[],3decimal
    
    /*** 数据是否2进制,或报文 **/
    private boolean isBinary = true;
    
    
    public KsExClientSelectProtocol(){
    	rBuff = new ExReadBuffer();
    	wBuff=new ExWriteBuffer();
    }
    
    
    /**
     * 连接
     * @param key 选择器
     * @throws Exception
     */
	public void handleConnect(SelectionKey key)throws Exception {
		
		SocketChannel clntChan = null;
		try {
			clntChan = (SocketChannel) key.channel();
			if(clntChan.isConnectionPending()){
				// Connect completes here; finishConnect returning false is treated as a failed
				// connection.
				if(clntChan.finishConnect()){
					key.interestOps(selectionKey);
				}else{
					throw new IOException("Failure of client connection server.");
				}	
			}
			isConnected = true;
			String remoteAddr=getClientInfo(clntChan);
			// Clients are keyed by remote IP only, so a second connection to the same host
			// replaces and closes the first.
			String ip=remoteAddr.split(":")[0];
			wBuff.setClientsMap(ip, clntChan);
			log.info("The client is connected to the server." + getClientInfo(clntChan));
		} catch (Exception ex) {
			isConnected = false;
			dispose(clntChan,key);
			log.error(ex.getMessage(),ex);
			throw ex;
		}
	}
    
    
	/**
	 * 读取数据
	 *         
	 */
	public void handleRead(SelectionKey key) throws IOException  {   
		
		SocketChannel clntChan = null;
		String remoteAddr = "";
		try {
			r_buff.clear();         // Prepare buffer for receiving
			clntChan = (SocketChannel) key.channel();
			remoteAddr=getClientInfo(clntChan);
			// -1 means the peer closed the stream; 0 means no data yet.
			long bytesRead = clntChan.read(r_buff);        
			if (bytesRead == -1) { // Did the other end close?
				clntChan.close();
				clntChan = null;
				key.cancel();
				isConnected = false;
			} else if (bytesRead == 0) {                // Nothing read, on to the next selection
				key.interestOps(selectionKey);
			} else if (bytesRead > 0) { // Some bytes read
				r_buff.flip();
				
				// In response mode the received bytes go only to iResponse and any reply is
				// written at once; nothing is stored in rBuff.
				if(isResponse){
					w_buff = iResponse.response(r_buff);
					if(w_buff!=null){
						while(w_buff.hasRemaining()) clntChan.write(w_buff);
						w_buff.clear();
					}				
				}else{
					// Mode 2 keeps copies of the raw bytes, 3 keeps text entries with a timestamp,
					// and any other value appends to the single read buffer.
					if(saveMode==2){
						rBuff.putOrgDataList(r_buff);
					}else if(saveMode==3){
						rBuff.putDataList(r_buff,isBinary);
					}else{
						rBuff.putData(r_buff, isAppend);
					}
					
				}
								
			}
			r_buff.clear();
		} catch (Exception ex) {
			dispose(clntChan,key);
			// If getClientInfo failed, remoteAddr is still empty and no client entry matches.
			String ip=remoteAddr.split(":")[0];
			wBuff.removeClient(ip);
			isConnected = false;
			log.error("Client read data failed. remoteAddr:" + remoteAddr,ex);
			throw ex;
		}
	}

	
	/**
	 * 发送数据
	 */
	public void handleWrite(SelectionKey key) throws Exception{
		
		SocketChannel clntChan = null;
		String remoteAddr = "";
		try {
			clntChan = (SocketChannel) key.channel();
			remoteAddr=getClientInfo(clntChan);
			// The rest of a message that the last write left unsent goes first. Otherwise the send
			// queue supplies a fresh buffer here, replacing any buffer set through setWbuff.
			if(w_buff!=null && w_buff.position()>0) w_buff.flip();
			else w_buff=wBuff.getSendMsg();
			if(w_buff==null){
				 // Nothing to send, switch back to the configured operations
				key.interestOps(selectionKey);
			}else{
				clntChan.write(w_buff);
				   // If no data left, switch back to the configured operations
				if (!w_buff.hasRemaining()) {
					key.interestOps(selectionKey);
				}
				// Compact keeps unwritten bytes at the front of this buffer for the next write.
				w_buff.compact();
			}
			   
			
		} catch (Exception ex) {
			dispose(clntChan,key);
			isConnected = false;
			String ip=remoteAddr.split(":")[0];
			wBuff.removeClient(ip);
			log.error("服务器向客户端写数据失败. remoteAddr:" + remoteAddr, ex);
			throw ex;
		}
	}
	
	/**
	  * 获取客户端基本信息如：地址、端口号
	  * @param clntChan 客户通道
	  * @return 客户信息
	  * @exception IOException
	  */
	private String getClientInfo(SocketChannel clntChan )throws IOException{   
	    // Drops the first character of the address text, expected to be the leading '/', leaving
	    // "ip:port" for the split callers do.
	    return clntChan.getRemoteAddress().toString().substring(1);
	}

	/**
	 * 关闭连接
	 * @param clntChan 客户通道
	 * @param key 选择器
	 * @exception IOException
	 */
    private void dispose(SocketChannel clntChan ,SelectionKey key )throws IOException{   
    	
        if (clntChan != null && clntChan.isOpen()) { 
        	clntChan.close();
            clntChan = null; 
        }

        if(key != null) {
            key.cancel(); 
        } 
    }
	
    
    /**
     * 设置读缓冲区大小
     *
     */
    public void setRbuff(int size) {
        // Sets the maximum bytes taken in one read call.
        this.r_buff = ByteBuffer.allocate(size);
    }
    
    
    /**
     * 设置写缓冲区大小
     *
     */
    public void setWbuff(int size) {
        this.w_buff = ByteBuffer.allocate(size);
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
	 * 是否立即返回应答
	 * @param isResponse
	 */
	public void setResponse(boolean isResponse,IImmediateResponse iResponse) {
		this.isResponse = isResponse;
		this.iResponse = iResponse;
	}
	public ExWriteBuffer getwBuff() {
		return wBuff;
	}
	public void setwBuff(ExWriteBuffer wBuff) {
		this.wBuff = wBuff;
	}
	public ExReadBuffer getrBuff() {
		return rBuff;
	}
	public void setrBuff(ExReadBuffer rBuff) {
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
