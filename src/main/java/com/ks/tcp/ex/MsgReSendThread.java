package com.ks.tcp.ex;

import org.apache.log4j.Logger;

/**
 * Runnable that holds the shared write buffer.
 */
public class MsgReSendThread implements Runnable
{
	private Logger log = Logger.getLogger(getClass());
	private ExWriteBuffer wBuff;
	private int delayTime = 1;
	
	public MsgReSendThread(ExWriteBuffer wBuff){
		this.wBuff = wBuff;
	}
	
	public void run(){
	}
}
