/*
 * Handles the server side of NIO accept, read and write events for client channels on one
 * selector. Client identity lives in a TcpConnectionStatus and outgoing data in a WriteBuffer. On
 * accept, the Rules value decides whether the client's IP is let in, and an older channel from the
 * same IP on another port is closed. On read, the bytes are either answered at once by an
 * IImmediateResponse or stored in the ReadBuffer according to saveMode. On write, either one
 * message goes to every writable channel, or this channel's pending data is sent, with any unsent
 * rest kept as the key's attachment. r_buff and w_buff are shared by all channels, so two handler
 * calls running at once would overwrite each other's data.
 */
package com.ks.tcp;

import com.ks.tcp.ValidationRules.Rules;
import com.ks.util.KsStringUtils;

import java.io.IOException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class KsServerSelectProtocol implements TCPProtocol {
	protected Logger log=Logger.getLogger(getClass());
	private int bufSize;
	/**
	 * Interest set given to each accepted channel, and restored on a key that has nothing left to
	 * send; OP_READ unless setSelectionKey changes it.
	 */
	private int selectionKey=SelectionKey.OP_READ;
	/**
	 * Shared by every channel: each read event clears, fills and hands it on, so one event takes
	 * at most its capacity, 8192 bytes by default.
	 */
	private ByteBuffer r_buff = ByteBuffer.allocate(8192);
	/**
	 * Holds whatever buffer the last response or send produced; handleRead and handleWrite both
	 * reassign it, so it belongs to no single channel.
	 */
	private ByteBuffer w_buff = ByteBuffer.allocate(1024);
	private ReadBuffer rBuff=new ReadBuffer();
	private WriteBuffer wBuff=new WriteBuffer();
	private TcpConnectionStatus tcpConnectionStatus=new TcpConnectionStatus();	
	private Rules validationRule=Rules.NULL_LIST;
	private boolean isResponse=false;
	private IImmediateResponse iResponse;
	private IClientRecognition iRecognition;
	private boolean isAppend=true;
	/**
	 * The default 1 stores each read through putData with isAppend.
	 */
	private int saveMode=1;
	private boolean isBinary=true;
	private Map<String,SocketChannel> clientsMap= new HashMap<String,SocketChannel>();
	
	public KsServerSelectProtocol() {
        
    }
    
    public KsServerSelectProtocol(int channelSize) throws Exception {
    	this.bufSize=channelSize;
    }
        
    /**
     * Accepts a pending connection from the listening key and registers it on the same selector
     * with a fresh bufSize buffer as its attachment. Then it applies the validation rule to the
     * client's IP. Any IOException, a refused IP included, closes only the new channel. Under
     * PROTOCOL_LIST none of the rule branches run, so the client is identified later from its
     * first message in handleRead.
     */
    public void handleAccept(SelectionKey key) throws IOException {
    	SocketChannel clntChan=null;
    	String remoteAddr="";
    	try{
	    	clntChan = ((ServerSocketChannel) key.channel()).accept();
	    	//记录客户端信息
	    	remoteAddr = getClientInfo(clntChan);
	    	String ip=remoteAddr.split(":")[0];
	        clntChan.configureBlocking(false); 
	        clntChan.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
	        // Registration comes before the rule check, so a refused channel is already on the
	        // selector; closing it in the catch below drops that registration as well.
	        clntChan.register(key.selector(), selectionKey, ByteBuffer.allocate(bufSize));
	        ///若参数是白名单
	        if(validationRule.equals(Rules.WHITE_LIST)){
	        	// Under WHITE_LIST the status table holds the admitted IPs; an unknown IP aborts
	        	// the accept through the catch below.
	        	if(!tcpConnectionStatus.existIp(ip)){
					log.info("非法客户端正在连接服务器。"+remoteAddr);
	        		throw new IOException("非法连接，正在取消。");
				}else {
					Set<SelectionKey> socketlist=key.selector().keys();
					Iterator<SelectionKey> its=socketlist.iterator();
					//获取此IP目前的端口，若不等于现在端口则将已有的关闭
					while(its.hasNext()){
						SelectionKey skey= its.next();
						if(skey.isValid()&&skey.isWritable()){
						   SocketChannel oldClntChan =  (SocketChannel) skey.channel();
						   String oldRemoteAddr=getClientInfo( oldClntChan);
				           String oldIp=oldRemoteAddr.split(":")[0];
						   if(ip.equals(oldIp)&&!remoteAddr.equals(oldRemoteAddr)){
							 this.dispose(oldClntChan, skey);
							 break;
						   }
						}
					}
					// A listed IP with no client id bound to it is admitted but not marked online.
					String cid=tcpConnectionStatus.getClientIdByIp(ip);
					if(cid!=null){
						tcpConnectionStatus.putClientId(cid, ip);//覆盖新端口至最新
				        wBuff.setOnlineClient(cid, ip);
				        wBuff.removeLastAckClient(cid);
					}
				}        	
	        }else if(validationRule.equals(Rules.BLACK_LIST)){
	        	// Under BLACK_LIST a listed IP is refused and any other IP is let in.
	        	if(tcpConnectionStatus.existIp(ip)){
					log.info("非法客户端正在连接服务器。"+remoteAddr);
	        		throw new IOException("非法连接，正在取消。");
				}else {
					// Same eviction of an older same-IP channel as in the WHITE_LIST branch.
					Set<SelectionKey> socketlist=key.selector().keys();
					Iterator<SelectionKey> its=socketlist.iterator();
					//获取此IP目前的端口，若不等于现在端口则将已有的关闭
					while(its.hasNext()){
						SelectionKey skey= its.next();
						if(skey.isValid()&&skey.isWritable()){
						   SocketChannel oldClntChan =  (SocketChannel) skey.channel();
						   String oldRemoteAddr=getClientInfo( oldClntChan);
				           String oldIp=oldRemoteAddr.split(":")[0];
						   if(ip.equals(oldIp)&&!remoteAddr.equals(oldRemoteAddr)){
							 this.dispose(oldClntChan, skey);
							 break;
						   }
						}
					}
					// The list holds the refused IPs, so a client it lets in goes by its IP.
					String cid=ip;
					if(cid!=null){
						tcpConnectionStatus.putClientId(cid, ip);//覆盖新端口至最新
				        wBuff.setOnlineClient(cid, ip);
				        wBuff.removeLastAckClient(cid);
					}
				}        
	        }else if(validationRule.equals(Rules.NULL_LIST)){//若参数是空名单
				// With no list any IP is admitted, and the same-IP eviction still runs.
				Set<SelectionKey> socketlist=key.selector().keys();
				Iterator<SelectionKey> its=socketlist.iterator();
				//获取此IP目前的端口，若不等于现在端口则将已有的关闭
				while(its.hasNext()){
					SelectionKey skey= its.next();
					if(skey.isValid()&&skey.isWritable()){
					   SocketChannel oldClntChan =  (SocketChannel) skey.channel();
					   String oldRemoteAddr=getClientInfo( oldClntChan);
			           String oldIp=oldRemoteAddr.split(":")[0];
					   if(ip.equals(oldIp)&&!remoteAddr.equals(oldRemoteAddr)){
						 this.dispose(oldClntChan, skey);
						 break;
					   }
					}
				}

				//覆盖连接
				tcpConnectionStatus.putClientId(ip, ip);
				// The IP itself is recorded as the client id both ways, so handleRead and sendMsg
				// find this client by its IP.
				tcpConnectionStatus.setIpClient(ip, ip);
				wBuff.setOnlineClient(ip, ip);
				wBuff.removeLastAckClient(ip);	        	
	        }
	        
	        // Runs for every admitted client whatever the rule, passing the IP together with the
	        // new channel.
	        wBuff.setClientsMap(ip, clntChan);
		    log.info("客户端连接到服务器。"+remoteAddr);
	    }catch (IOException ex) {// 处理IO异常时，强制关闭该客户端
	    	// dispose does not touch the key, so the listening key passed here stays registered
	    	// and keeps accepting.
	    	dispose( clntChan,  key);
	        log.error("客户端连接服务器握手失败。", ex);
	    }
    }
    
    /**
     * Reads one batch from the channel into r_buff and ties the sender's IP to a client id by the
     * rule. It then either answers at once through iResponse or stores the bytes in rBuff. End of
     * stream (-1) closes and cancels the channel and forgets its IP; a read of 0 bytes does
     * nothing. Any exception forgets the IP and closes the channel.
     */
    public void handleRead(SelectionKey key) throws IOException {
    	 SocketChannel clntChan=null;
    	 String remoteAddr="";
    	 String ip="";
		 try {
			 // Cleared first because the exception path skips the clear at the end, which can
			 // leave the shared buffer in any state.
			 r_buff.clear();
			 clntChan = (SocketChannel) key.channel();
			 remoteAddr = getClientInfo(clntChan);
			 ip=remoteAddr.split(":")[0];
		     long bytesRead=clntChan.read(r_buff);
		     if (bytesRead == -1) {
		    	 clntChan.close();
		    	 clntChan=null;
		    	 key.cancel();
		    	 tcpConnectionStatus.removeClient(ip);
		    	 wBuff.removeOnlineByAddr(ip);
		     }else if(bytesRead>0){
		    	 // flip sets the limit to the bytes just read and the position to 0, so consumers
		    	 // see only this batch.
		    	 r_buff.flip();
		    	 if(validationRule.equals(Rules.PROTOCOL_LIST)){
		    		 //如果是根据协议、报文中获客户端ID
		    		 String clientId=tcpConnectionStatus.getClientId(ip);
		    		 if(KsStringUtils.isEmpty(clientId)){
			    		 clientId= iRecognition.recognize(r_buff);
				    	 // rewind keeps the limit, so all the data is handled below however much
				    	 // of it recognize read.
				    	 r_buff.rewind();//再次调整从头读起
				    	 // An unrecognized or unknown id (null is first turned into blank) drops
				    	 // this batch and returns. The channel stays open, so the next message is
				    	 // tried again.
				    	 if(!tcpConnectionStatus.hasClientId(KsStringUtils.nullToBlank(clientId))){
				    		 r_buff.clear();
				    		 log.error("非法用户连接到服务器。");
				    		 return;
				    	 }
				    	 tcpConnectionStatus.setIpClient(ip, clientId);
				    	 tcpConnectionStatus.putClientId(clientId,ip);
				    	 wBuff.setOnlineClient(clientId, ip);
				    	 if(isResponse) iResponse.setRemoteAddr(ip);
				    	 if(isResponse) iResponse.setClientId(clientId);
		    		 }else {//如果已有用户直接响应
		    			 if(isResponse) iResponse.setRemoteAddr(ip);
		    			 if(isResponse) iResponse.setClientId(clientId);
					     wBuff.setOnlineClient(clientId, ip);  
		    		 }
		    	 }else if(validationRule.equals(Rules.WHITE_LIST)||validationRule.equals(Rules.BLACK_LIST)){
		    		 //如果根据白名单或黑名单
		    		 String clientId=tcpConnectionStatus.getClientIdByIp(ip);
		    		 if(isResponse) iResponse.setRemoteAddr(ip);
	    			 if(isResponse) iResponse.setClientId(clientId);
				     if(clientId!=null) wBuff.setOnlineClient(clientId, ip); 
		    	 }else if(validationRule.equals(Rules.NULL_LIST)){
		    		 //无名单
		    		 if(isResponse) iResponse.setRemoteAddr(ip);
	    			 if(isResponse) iResponse.setClientId(ip);
				     wBuff.setOnlineClient(ip, ip); 
		    	 }
		    	 //执行响应程序
		    	 if(isResponse){
		    		 // The responder's buffer replaces w_buff and is written in a loop, since one
		    		 // non-blocking write may send only part of it; a null result means no reply.
		    		 w_buff = iResponse.response(r_buff);
		    		 if(w_buff!=null){
			    		 while(w_buff.hasRemaining()) clntChan.write(w_buff);
			    		 w_buff.clear();
		    		 }
		    	 }else{
		    		 //根据保存模式选择保存方式
		    		 if(saveMode==2) rBuff.putOrgDataList(r_buff);
		    		 else if(saveMode==3) rBuff.putDataList(r_buff,isBinary); 
		    		 else rBuff.putData(r_buff, isAppend);	
		    	 }
		       }
		     // Reached after end of stream, empty reads and handled data alike, leaving the shared
		     // buffer empty for the next channel.
		     r_buff.clear();
		 } catch (Exception ex) {
			 	// Same cleanup as at end of stream: the IP's status and online entry go, then the
			 	// channel is closed.
			 	tcpConnectionStatus.removeClient(ip);
	    	 	wBuff.removeOnlineByAddr(ip);
	    	 	this.dispose(clntChan, key);
	    	 	log.error("服务器读取客户端数据失败。 remoteAddr:"+remoteAddr, ex);
	     }
	}
        
	/**
	 * Sends pending data on a write event. In mass mode one message from wBuff goes to every
	 * channel the selector reports writable; otherwise only this key's channel is served through
	 * sendMsg. A failure drops the client's status and online entry by IP and closes the channel
	 * being written.
	 */
	public void handleWrite(SelectionKey key) throws IOException {
		SocketChannel clntChan=null;
		String remoteAddr="";
		String ip="";
		try{
			if(wBuff.isIsmass()){
				w_buff=wBuff.getSendMsg();
				// The listening key never reports writable, so only client channels pass the check
				// below.
				Set<SelectionKey> socketlist=key.selector().keys();
				Iterator<SelectionKey> its=socketlist.iterator();
				while(its.hasNext()){
					SelectionKey skey= its.next();
					if(skey.isValid()&&skey.isWritable()){
						clntChan = (SocketChannel) skey.channel();
						//获取IP
						remoteAddr=this.getClientInfo(clntChan);
						ip=remoteAddr.split(":")[0];
						///发送信息
						if(w_buff==null) {
							// With no message to broadcast, the key that raised this event goes
							// back to the configured interest set.
							key.interestOps(selectionKey);
						}else {
							clntChan.write(w_buff);
							// rewind resets the position to 0 and keeps the limit, so the next
							// channel gets the whole message even after a partial write here.
							w_buff.rewind();
						}
					}  
				}
				// After the last rewind the position is 0, so compact keeps every byte. For a
				// 50-byte message, that leaves position 50 and the limit at capacity.
				if(w_buff!=null) w_buff.compact();
			}else {
					clntChan = (SocketChannel) key.channel();
					//获取IP
					remoteAddr=this.getClientInfo(clntChan);
					ip=remoteAddr.split(":")[0];
					///发送信息
				    sendMsg( key,  clntChan,  remoteAddr);
			}
		}catch(Exception ex){
			tcpConnectionStatus.removeClient(ip);
    	 	wBuff.removeOnlineByAddr(ip);
    	 	this.dispose(clntChan, key);
    	 	log.error("服务器向客户端写数据失败. remoteAddr:"+remoteAddr, ex);	
		}
	}
	
	/**
	 * 发送数据
	 * @param key
	 * @param clntChan
	 * @param remoteAddr
	 * @throws IOException
	 */
	private void sendMsg(SelectionKey key,SocketChannel clntChan,String remoteAddr) throws IOException {
		// The pending data and the close marker are looked up by the client id bound to this IP;
		// under BLACK_LIST that is the IP itself, as handleAccept registered it.
		String ip=remoteAddr.split(":")[0];
		String clientId = validationRule.equals(Rules.BLACK_LIST) ? ip : tcpConnectionStatus.getClientIdByIp(ip);
		//获取写缓存用户通信缓存数据
		// The rest of a message that the last write left unsent, kept with the key, goes first.
		w_buff = (ByteBuffer) key.attachment();
		// A fresh attachment from handleAccept has position 0, as does one whose last write
		// finished, so new data is fetched. A position above 0 means leftover bytes: a 100-byte
		// message with 60 written is compacted to 40 bytes at position 40, and flipped here to
		// position 0, limit 40.
		if (w_buff != null && w_buff.position() > 0) w_buff.flip();
		else w_buff =wBuff.readSendData(clientId);
		
		//是否关闭此次连接
		if(clientId!=null&&clientId.equals(wBuff.getCloseClientId())) {
			wBuff.setCloseClientId(null);
			throw new IOException("close client");
		}
		if(w_buff==null) {
			// Nothing to send: the key returns to the configured interest set, OP_READ by default,
			// which ends write events for it.
			key.interestOps(selectionKey);
		}else{
			// One non-blocking write may send only part of the buffer.
			clntChan.write(w_buff);
			// compact moves any bytes not yet written to the start of the buffer, kept for the
			// next write event of this channel.
			key.attach(w_buff.compact());
		}
	}
	
	/**
	 * 获取客户端信息
	 * @param clntChan
	 * @return
	 * @throws IOException
	 */
	private String getClientInfo (SocketChannel clntChan) throws IOException {
		String clientRemoteAddress = clntChan.getRemoteAddress().toString().substring(1);
		return clientRemoteAddress;
	}
	
	 /**
     * 销毁客户端及其相关信息
     * @param key 选择健
     * @throws java.io.IOException
     */
    private void dispose(SocketChannel clntChan,SelectionKey key) throws IOException {
		// Closing the channel also cancels its selector keys; a null or already closed channel is
		// left as is.
		if (clntChan != null) {
            if (clntChan.isOpen()) {
            	clntChan.close();
            	clntChan = null;
            }
        }
	}
	
	
	//////// getter and setter方法，方便外部使用
	/**
	 * 设置读缓存大小
	 * @param size
	 */
	public void setRbuff(int size){
		// Replaces the shared read buffer; its capacity caps how many bytes one read event takes
		// from a channel.
		this.r_buff=ByteBuffer.allocate(size);
	}
	/**
	 * 设置写缓存大小
	 * @param size
	 */
	public void setWbuff(int size){
		// w_buff is reassigned by every immediate response and every send, so this buffer is used
		// only until the first of those.
		this.w_buff=ByteBuffer.allocate(size);
	}
	
    /**
     * 设置channel缓存大小
     * @param channelSize
     */
	public void setChannelSize(int channelSize){
		// Capacity of the attachment each newly accepted channel gets; channels accepted earlier
		// keep theirs, and with the no-argument constructor it stays 0 until set.
		this.bufSize=channelSize;
	}
	
	public int getSelectionKey() {
		return selectionKey;
	}

	public void setSelectionKey(int selectionKey) {
		// Used for every later registration in handleAccept and whenever a key has nothing left to
		// send.
		this.selectionKey = selectionKey;
	}

	public ReadBuffer getrBuff() {
		return rBuff;
	}

	public void setrBuff(ReadBuffer rBuff) {
		this.rBuff = rBuff;
	}
	
	public TcpConnectionStatus getTcpConnectionStatus() {
		return tcpConnectionStatus;
	}

	public void setTcpConnectionStatus(TcpConnectionStatus tcpConnectionStatus) {
		this.tcpConnectionStatus = tcpConnectionStatus;
	}

	public Rules getValidationRule() {
		return validationRule;
	}

	public void setValidationRule(Rules validationRule) {
		this.validationRule = validationRule;
	}

	public boolean isAppend() {
		return isAppend;
	}
	
	public void setAppend(boolean isAppend) {
		this.isAppend = isAppend;
	}

	public boolean isResponse() {
		return isResponse;
	}

	public void setResponse(IImmediateResponse iResponse) {
		// Once set, every later read is answered through iResponse and nothing reaches rBuff.
		this.isResponse = true;
		this.iResponse = iResponse;
	}

	public void setReadBuffer(ReadBuffer rBuff) {
		this.rBuff=rBuff;
	}

	public IImmediateResponse getiResponse() {
		return iResponse;
	}

	public WriteBuffer getwBuff() {
		return wBuff;
	}

	public void setwBuff(WriteBuffer wBuff) {
		this.wBuff = wBuff;
	}

	public IClientRecognition getiRecognition() {
		return iRecognition;
	}

	public void setiRecognition(IClientRecognition iRecognition) {
		// Needed under PROTOCOL_LIST, where handleRead calls it for any IP that has no client id
		// yet.
		this.iRecognition = iRecognition;
	}

	public int getSaveMode() {
		return saveMode;
	}

	public void setSaveMode(int saveMode) {
		// 2 stores reads through putOrgDataList, 3 through putDataList with isBinary, and any
		// other value through putData with isAppend.
		this.saveMode = saveMode;
	}

	public boolean isBinary() {
		return isBinary;
	}

	public void setBinary(boolean isBinary) {
		this.isBinary = isBinary;
	}
	
}
