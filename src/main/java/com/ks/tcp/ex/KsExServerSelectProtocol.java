package com.ks.tcp.ex;

import com.ks.tcp.IClientRecognition;
import com.ks.tcp.IImmediateResponse;
import com.ks.tcp.TCPProtocol;
import com.ks.tcp.TcpConnectionStatus;
import com.ks.tcp.ValidationRules;
import com.ks.tcp.ValidationRules.Rules;

import java.io.IOException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;


/**
 * Handles accept, read and write events for a non-blocking server. Under PROTOCOL_LIST clients are
 * tracked by "host:port"; under the other rules they are tracked by IP only.
 */
public class KsExServerSelectProtocol implements TCPProtocol {
	
	protected Logger log = Logger.getLogger(getClass());
	private int bufSize;     // Buffer size (bytes)
	private int selectionKey = SelectionKey.OP_READ;

	/**
	 * This buffer is shared by all channels and cleared before each read, so one read takes at
	 * most 8*1024 = 8192 bytes.
	 */
	private ByteBuffer r_buff = ByteBuffer.allocate(8*1024); 
	private ByteBuffer w_buff = ByteBuffer.allocate(1024);
	
	private ExReadBuffer rBuff = new ExReadBuffer();
	private ExWriteBuffer wBuff = new ExWriteBuffer();
	private TcpConnectionStatus tcpConnectionStatus = new TcpConnectionStatus();
	private Rules validationRule = Rules.NULL_LIST;
	private boolean isResponse = false;
	private IImmediateResponse iResponse;
	private IClientRecognition iRecognition;
	private boolean isAppend = true;
	
	/**
	 * This parameter setting the behavior of the server acceptance. 1: Single mode, 2: Save the data in the original way, 3: Header & Body mode.
	 */
	private int saveMode = 1;
	
	private boolean isBinary = true;
	public KsExServerSelectProtocol() {};
	public KsExServerSelectProtocol(int channelSize) throws Exception {
		bufSize = channelSize;
	}
	
	/**
	 * Accepts a new connection and registers the client depending on the validation rule.
	 */
	public void handleAccept(SelectionKey key) throws IOException {
		SocketChannel clntChan = null;
		String remoteAddr = "";
		
		try {
			clntChan = ((ServerSocketChannel) key.channel()).accept();
			remoteAddr = getClientInfo(clntChan);
			String ip = remoteAddr.split(":")[0];
			clntChan.configureBlocking(false); 
			clntChan.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
			
			// Registration happens before the rule check. If the check throws, dispose closes the
			// channel, and closing it also cancels this registration.
			clntChan.register(key.selector(), selectionKey, ByteBuffer.allocate(bufSize));		
			// WHITE_LIST accepts only IPs already known to tcpConnectionStatus. A rejection
			// reaches the catch below as an IOException.
			if(validationRule.equals(Rules.WHITE_LIST))
			{
				if(tcpConnectionStatus.existIp(ip) == false)
				{
					log.info("The illegal client is connecting to the server." + remoteAddr);
					throw new IOException("Illegal connection is being cancelled.");
				}
				else
				{
					String clientId = tcpConnectionStatus.getClientIdByIp(ip);
					if(clientId != null)
					{
						tcpConnectionStatus.putClientId(clientId, ip);
						wBuff.removeLastAckClient(clientId);
						wBuff.setClientsMap(clientId, clntChan);
					}
				}
			}
			else if(validationRule.equals(Rules.BLACK_LIST))
			{
				// BLACK_LIST rejects known IPs. Any other IP is registered with itself as the
				// client id.
				if(tcpConnectionStatus.existIp(ip) == true)
				{
					log.info("The illegal client is connecting to the server." + remoteAddr);
					throw new IOException("Illegal connection is being cancelled.");
				}
				else
				{
					tcpConnectionStatus.putClientId(ip, ip);
					wBuff.removeLastAckClient(ip);
					wBuff.setClientsMap(ip, clntChan);
				}
			}
			else if(validationRule.equals(Rules.NULL_LIST))
			{
				// NULL_LIST accepts every client and uses the IP as both key and client id.
				tcpConnectionStatus.setIpClient(ip, ip);
				wBuff.removeLastAckClient(ip);
				wBuff.setClientsMap(ip, clntChan);
			}
			
			log.info("The client is connected to the server." + remoteAddr);
		} catch (IOException ex) {
			// Failures are logged and not rethrown, so the caller's selector loop keeps running.
			dispose(clntChan, key);
			log.error("The client connection failed to shake hands.", ex);
		}
	}

	/**
	 * Methods to read data.
	 * Set the mode to read depending on the Client behavior.
	 * Mode 1~3 uses the same client handshake-related code.
	 * 
	 * The data receiving buffer is used to support byte array type as default. 
	 * If 'saveMode' is set to 2 or 3, save it from ExReadBuffer as the receiving buffer structure for each.
	 */
	public void handleRead(SelectionKey key) throws IOException {
		
		SocketChannel clntChan = null;
		String remoteAddr = "";
		String ip = "";
		
		try {
			// The buffer is cleared first because it is shared across channels.
			r_buff.clear();		
			clntChan = (SocketChannel) key.channel();
			remoteAddr = getClientInfo(clntChan);
			ip = remoteAddr.split(":")[0];
			
			long bytesRead  = clntChan.read(r_buff);
			
			// A result of 0 does nothing. A result of -1 is sent to the catch, which drops the
			// client and closes the channel.
			if(bytesRead == -1){ //means client closed the connection orderly.
				throw new IOException("can not read data.");
			}else if(bytesRead != 0){
			
				if(bytesRead > 0){
					
					r_buff.flip();
					if(this.validationRule.equals(Rules.PROTOCOL_LIST))
					{
						// Under PROTOCOL_LIST, the first data from an unknown "host:port" must
						// identify the client through iRecognition. Later reads skip this step.
						if(tcpConnectionStatus.existIp(remoteAddr) == false)
						{ 
							String clientId = iRecognition.recognize(r_buff);
							// rewind keeps the limit, so the full message stays readable however
							// much of it recognize read.
							r_buff.rewind();
							if(tcpConnectionStatus.existClientId(clientId))
							{					
								wBuff.setClientsMap(clientId, clntChan);
								
								tcpConnectionStatus.setIpClient(remoteAddr, clientId);
							}
							else
							{
								// Rejected if there is no client ID.
								throw new IOException("Illegal connection is being cancelled.");
							}
						}
						
						if(this.isResponse == true)
						{
							this.iResponse.setRemoteAddr(remoteAddr);						
							this.iResponse.setClientId(tcpConnectionStatus.getClientIdByIp(remoteAddr));
						}
					}
					else if(this.validationRule.equals(Rules.WHITE_LIST) || this.validationRule.equals(Rules.BLACK_LIST))
					{
						String clientId = tcpConnectionStatus.getClientIdByIp(ip);
						if(this.isResponse == true)
						{
							this.iResponse.setRemoteAddr(ip);						
							this.iResponse.setClientId(clientId);
						}					
					}
					else if(this.validationRule.equals(Rules.NULL_LIST))
					{						
						if(this.isResponse == true)
						{							
							this.iResponse.setRemoteAddr(ip);						
							this.iResponse.setClientId(ip);
						}						
					}					

					// When a response handler is set, data goes only to it and never to rBuff. A
					// null result sends nothing.
					if(this.isResponse == true)
					{	
						// The response is written back to the client immediately.
						w_buff = this.iResponse.response(r_buff);
						if(w_buff != null)
						{
							while(w_buff.hasRemaining()) clntChan.write(w_buff);
							w_buff.clear();
						}
					}
					else
					{		
						/*
						 * saveMode	
						 * 1 : single mode (Default value) - A recipient and sender each support a single session, and its conditions are supported in the External client.
						 * 2 : Save the data in the original way, which is used for TCP server that does not support the Header & Body structure.
						 * 3 : Header & body Mode
						 */
						
						if(saveMode == 2){
							rBuff.putOrgDataList(r_buff);
						}else if(saveMode == 3){
							rBuff.putDataList(r_buff, isBinary);
						}else{
							rBuff.putData(r_buff, isAppend);
						}
					}	               
				}
			}
			r_buff.clear();
			
		} catch (Exception ex) {
			// Every failure, including a rejection or an orderly close, lands here.
			tcpConnectionStatus.removeClient(ip);
			// A recognized client is held under "host:port".
			if(validationRule.equals(Rules.PROTOCOL_LIST)) tcpConnectionStatus.removeIp(remoteAddr);
			dispose(clntChan, key);
			log.error("read client data failed. remoteAddr:" + remoteAddr, ex);
		}
	}

	/**
	 * Sends queued data for this channel's client. When nothing is queued, interest goes back to
	 * selectionKey (OP_READ by default), so write events stop until OP_WRITE is set again.
	 */
	public void handleWrite(SelectionKey key) throws IOException {
		SocketChannel clntChan = null;
		String remoteAddr = "";
		String ip = "";
		
		try {
			clntChan = (SocketChannel) key.channel();
			remoteAddr = getClientInfo(clntChan);
			ip = remoteAddr.split(":")[0];
			// The rest of a message that the last write left unsent, kept with the key, goes first.
			w_buff = (ByteBuffer) key.attachment();
			if(w_buff != null && w_buff.position() > 0)
			{
				w_buff.flip();
			}
			//From the Key lookup, the Client id.
			else if(validationRule.equals(ValidationRules.Rules.PROTOCOL_LIST) == true)
			{
				w_buff = wBuff.readSendData(tcpConnectionStatus.getClientIdByIp(remoteAddr));
			}
			else if(validationRule.equals(ValidationRules.Rules.BLACK_LIST) == true)
			{
				// An accepted client is not in the black list: its id was registered by putClientId.
				w_buff = wBuff.readSendData(tcpConnectionStatus.getClientId(ip));
			}
			else
			{
				w_buff = wBuff.readSendData(tcpConnectionStatus.getClientIdByIp(remoteAddr.split(":")[0]));
			}
			
			if(w_buff == null) 
			{
				key.interestOps(selectionKey); //-> back to selectionKey mode.
			}
			else
			{
				clntChan.write(w_buff);			 	
				// compact moves any bytes the write left unsent to the front of the buffer, kept
				// with the key for this channel's next write event.
				key.attach(w_buff.compact());			
			}
			
		} catch (Exception ex) {
			tcpConnectionStatus.removeClient(ip);
			if(validationRule.equals(Rules.PROTOCOL_LIST)) tcpConnectionStatus.removeIp(remoteAddr);
			dispose(clntChan, key);
			log.error("write client data failed. remoteAddr:" + remoteAddr, ex);
		}
	}

	/**
	 * Returns the remote address of the channel without the leading slash.
	 * @param clntChan
	 * @return remote address as "host:port"
	 * @throws IOException
	 */
	private String getClientInfo(SocketChannel clntChan) throws IOException {
		return clntChan.getRemoteAddress().toString().substring(1);
	}

	private void dispose(SocketChannel clntChan, SelectionKey key) throws IOException {
		// A null or already closed channel is left as it is.
		if (clntChan != null && clntChan.isOpen()) {
			clntChan.close(); // closing a channel automatically cancels any
								// associated keys
			clntChan = null;
		}
	}

	public void setRbuff(int size)
	{
		// The size set here caps the bytes taken by a single read.
		r_buff = ByteBuffer.allocate(size);
	}
	
	public void setWbuff(int size)
	{
		w_buff = ByteBuffer.allocate(size);
	}
	
	/**
	 * @param size channel buffer size in bytes
	 */
	public void setChannelSize(int size)
	{		
		this.bufSize = size;
	}

	public int getSelectionKey() {
		return selectionKey;
	}

	/**
	 * These interest ops apply to new clients and are restored once a client's queue is empty.
	 */
	public void setSelectionKey(int selectionKey) {
		this.selectionKey = selectionKey;
	}

	public ExReadBuffer getrBuff() {
		return rBuff;
	}

	public void setrBuff(ExReadBuffer rBuff) {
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
		// Setting a handler also turns response mode on. Nothing in this class turns it off.
		this.isResponse = true;
		this.iResponse = iResponse;
	}

	public void setReadBuffer(ExReadBuffer rBuff)
	{
		this.rBuff = rBuff;
	}

	public IImmediateResponse getiResponse() {
		return iResponse;
	}

	public ExWriteBuffer getwBuff() {
		return wBuff;
	}

	public void setwBuff(ExWriteBuffer wBuff) {
		this.wBuff = wBuff;
	}

	public IClientRecognition getiRecognition() {
		return iRecognition;
	}

	public void setiRecognition(IClientRecognition iRecognition) {
		this.iRecognition = iRecognition;
	}	
	
	/**
	 * This parameter setting the behavior of the server acceptance. 1: Single mode, 2: Save the data in the original way, 3: Header & Body mode.
	 * @return
	 */
	public int getSaveMode() {
		return saveMode;
	}
	
	/**
	 * This parameter setting the behavior of the server acceptance. 1: Single mode, 2: Save the data in the original way, 3: Header & Body mode.
	 * @param saveMode
	 */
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
