/*
 * Runs the listening side of a non-blocking TCP server. connect binds a server channel to ip:port,
 * or to every local address when ip is empty, and registers it for accept events on a new
 * selector. Each listen call runs one select round and hands accept, read and write events to the
 * TCPProtocol. KsServerSelectProtocol registers accepted clients on the key's selector, so with it
 * their traffic also passes through this loop. Failures in connect and listen are logged and not
 * thrown, and close shuts the selector, then the channel, then the heartbeat.
 */
package com.ks.tcp;

import com.ks.util.KsStringUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class KsTcpServerSocket{
	
	/**
	 * serverSocket监听服务对象
	 */
	private ServerSocketChannel listnChannel = null;  
	
	/**
	 * selector对象
	 */
	private Selector selector = null;
	/**
	 * 服务器IP地址
	 */
	private String ip;
	/**
	 * 服务器端口
	 */
	private int port;
	/**
	 * 超时时间
	 */
	private int  timeOut=3000; 
	/**
	 * 发送间隔
	 */
	private int sendInterval=10;
	/**
	 * 通信协议
	 */
	private TCPProtocol protocol;
	/**
	 * 读取等待时间，决定连接是否可用
	 */
	private int readTimeOut=0;
	private Logger log=Logger.getLogger(getClass());
	
	/**
	 * 心跳监控事件
	 */
	private HeartbeatHandler heartbeatHandler;
	
	public KsTcpServerSocket(int port){
		this.port=port;
	}
	public KsTcpServerSocket(String ip,int port){
		this.ip=ip;
		this.port=port;
	}
	
	/**
	 * 增加动作执行事件
	 * @param heartbeatHandler
	 */
	public void addListener(HeartbeatHandler heartbeatHandler){
		this.heartbeatHandler=heartbeatHandler;
	}
	
	/**
	 * 打开通信链接
	 */
	public void connect() {
		try {
			selector = Selector.open();
			listnChannel = ServerSocketChannel.open();
			//绑定IP和port
			if(KsStringUtils.isNotEmpty(ip)){
				listnChannel.socket().bind(new InetSocketAddress(ip,port));
			}else {
				listnChannel.socket().bind(new InetSocketAddress(port));
			}
			// The channel must be non-blocking before register, which otherwise throws
			// IllegalBlockingModeException.
			listnChannel.configureBlocking(false);
			listnChannel.register(selector, SelectionKey.OP_ACCEPT);
			if(readTimeOut>0) listnChannel.socket().setSoTimeout(readTimeOut);
			if(heartbeatHandler!=null)heartbeatHandler.listen();//监控启动心跳功能
		} catch (ClosedChannelException e) {
			log.error(e.getMessage(), e);
		}catch (IOException e) {
			log.error(e.getMessage(), e);
		}catch (Exception e){
			log.error(e.getMessage(),e);
		}
	}
	
	/**
	 * 重新接收连接
	 */
	public void reconnect() {
		this.close();
		this.connect();
	}
	
	/**
	 * 侦听数据发送和回应
	 */
	public void listen() throws Exception {
		try {
			// Waits up to timeOut ms; a round with nothing ready returns at once.
			if(selector.select(timeOut)==0) return;
	       	Iterator<SelectionKey> keyIter = selector.selectedKeys().iterator();
			while (keyIter.hasNext()) {
				SelectionKey key = keyIter.next();
				if(key.isAcceptable()){//连接
					protocol.handleAccept(key);
				}
				if (key.isReadable()){//读取数据
					protocol.handleRead(key);
				}
				// isValid first: handleRead may have closed the channel, and isWritable on a
				// cancelled key throws CancelledKeyException.
				if (key.isValid() && key.isWritable()) {//发送数据
					protocol.handleWrite(key);
				}
				// The selector never empties its selected-key set itself, so each key is removed
				// after handling to be reported again in a later round.
				keyIter.remove();
			} 
		}catch(IOException ioe){
			// Errors end only this round, and listen returns normally.
			log.error(ioe.getMessage(),ioe);
        }catch (ClosedSelectorException cse){
        	log.error(cse.getMessage(),cse);
        }catch (Exception ex){
        	log.error(ex.getMessage(),ex);
		}
	}
	
	/**
	 * 关闭链接
	 */
	public void close()  {
		try{
			if(selector!=null&&selector.isOpen()) {
				if(selector.selectedKeys()!=null){
					selector.selectedKeys().clear();
				}
				selector.close();
			   selector=null;
			}
			if(listnChannel!=null&&listnChannel.isOpen()){
				try{
					listnChannel.close();
					listnChannel=null;
				}catch(IOException e){
					log.error(e.getMessage(), e);
				}
			}
			if(heartbeatHandler!=null)heartbeatHandler.close();
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}finally{
			// Both fields end null even if closing failed, so after close a listen call meets a
			// null selector until connect runs again; its catch logs the resulting
			// NullPointerException.
			selector=null;
			listnChannel=null;
		}
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}


	public TCPProtocol getProtocol() {
		return protocol;
	}

	public void setProtocol(TCPProtocol protocol) {
		this.protocol = protocol;
	}

	public int getSendInterval() {
		return sendInterval;
	}

	public void setSendInterval(int sendInterval) {
		this.sendInterval = sendInterval;
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}
	
	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}

	
}
