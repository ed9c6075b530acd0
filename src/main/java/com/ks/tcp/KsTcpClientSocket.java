/*
 * Drives a non-blocking TCP client. connect opens a channel to ip:port, optionally bound to a
 * local address, and registers it for connect events on a new selector. Each listen call runs one
 * select round and passes connect, read and write events to the TCPClientProtocol. close tears
 * down the selector, channel and heartbeat, and reconnect is close followed by connect. listen
 * needs connect to have run first, since a new object and close both leave the selector null.
 * Errors in connect are logged and clear isConn, which only setConn sets true.
 */
package com.ks.tcp;

import com.ks.util.KsStringUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class KsTcpClientSocket{
	/**
	 * 服务器端口
	 */
	private int port;
	/**
	 * 服务器IP地址
	 */
	private String ip;
	/**
	 * client对象
	 */
	private SocketChannel client;
	/**
	 * selector对象
	 */
	private Selector selector;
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
	private TCPClientProtocol protocol;
	/**
	 * 是否已连接
	 */
	private boolean isConn=false;
	/**
	 * 读取等待时间，决定连接是否可用
	 */
	private int readTimeOut=0;
	/**
	 * socket绑定的本地IP地址
	 */
	private String localIp;
	/**
	 * socket绑定的本地端口
	 */
	private int localPort=0;
	private Logger log=Logger.getLogger(getClass());
	
	/**
	 * 心跳监控事件
	 */
	private HeartbeatHandler heartbeatHandler;
	
	public KsTcpClientSocket(String ip,int port){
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
			client = SocketChannel.open();
			client.configureBlocking(false);
			// Binds only when both a non-empty local IP and a non-zero port are given; either one
			// alone is ignored.
			if(KsStringUtils.isNotEmpty(localIp)&&localPort!=0) client.socket().bind(new InetSocketAddress(localIp, localPort));
			selector=Selector.open();
			// A non-blocking connect usually returns before the handshake ends; completion arrives
			// as a connect event for protocol.handleConnect.
			client.connect(new InetSocketAddress(ip,port));
			client.register(selector, SelectionKey.OP_CONNECT);
			if(readTimeOut>0) client.socket().setSoTimeout(readTimeOut);
			if(heartbeatHandler!=null)heartbeatHandler.listen();//监控启动心跳功能
		} catch (ClosedChannelException e) {
			isConn=false;
			log.error(e.getMessage(), e);
		}catch (IOException e) {
			isConn=false;
			log.error(e.getMessage(), e);
		}catch (Exception e){
			isConn=false;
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
			// Waits up to timeOut ms; a round with nothing ready returns without touching any
			// keys.
			if(selector.select(timeOut)==0) return;
			//回应
	       	Iterator<SelectionKey> keyIter = selector.selectedKeys().iterator();
			while (keyIter.hasNext()) {
				SelectionKey key = keyIter.next();
				if(key.isConnectable()){//连接
					protocol.handleConnect(key);
				}
				if (key.isReadable()){//读取数据
					protocol.handleRead(key);
				}
				// isValid comes first because an earlier handler may have closed the channel, and
				// isWritable on a cancelled key throws CancelledKeyException.
				if (key.isValid() && key.isWritable()){//发送数据
					protocol.handleWrite(key);
				}
				// The selector never empties its selected-key set itself, so each key is removed
				// after handling to be reported again later.
				keyIter.remove();
			} 
		} catch (Exception ex){
			isConn=false;
			log.error(ex.getMessage(),ex);
			// Unlike the server loop, failures here are rethrown after isConn is cleared.
			throw ex;
		}
	}
	
	/**
	 * 关闭链接
	 */
	public void close()  {
		try{
			// The selector is closed before the channel; the finally block nulls both fields even
			// if closing fails.
			if(selector!=null&&selector.isOpen()) {
				if(selector.selectedKeys()!=null){
					selector.selectedKeys().clear();
				}
				selector.close();
				selector=null;
			}
			if(client!=null&&client.isOpen()){
				try{
					client.close();
					client=null;
				}catch(IOException e){
					log.error(e.getMessage(), e);
				}
			}
			// The heartbeat stops with the connection and starts again in connect, so reconnect
			// restarts it.
			if(heartbeatHandler!=null)heartbeatHandler.close();
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
		}finally{
			isConn=false;
			selector=null;
			client=null;
		}
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public boolean isConn() {
		return isConn;
	}

	public void setConn(boolean isConn) {
		this.isConn = isConn;
	}

	public TCPClientProtocol getProtocol() {
		return protocol;
	}

	public void setProtocol(TCPClientProtocol protocol) {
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

	public void setLocalAddr(String localIp,int localPort){
		this.localIp=localIp;
		this.localPort=localPort;
	}
	public String getLocalIp() {
		return localIp;
	}

	public int getLocalPort() {
		return localPort;
	}
	
}
