/*
 * Runs one Runnable on a single-thread scheduler, first after 1 ms and then every reSendIntv ms.
 * This continues until close shuts the pool down with interrupts and drops the task.
 */
package com.ks.tcp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class KsTcpReSendHandler {
	/**
	 * 重发线程池
	 */
	private ScheduledExecutorService scheduledThreadPool;
	/**
	 * 重发间隔时间
	 */
	private int reSendIntv=1000;
	/**
	 * 定时器任务
	 */
	private Runnable runable;
	protected Logger log=Logger.getLogger(getClass());
	
	public KsTcpReSendHandler(int reSendIntv){
		this.reSendIntv=reSendIntv;
	}
	
	public KsTcpReSendHandler(int reSendIntv,Runnable runable){
		this.reSendIntv=reSendIntv;
		this.runable=runable;
	}
	
	/**
	 * 启动定时重发任务
	 */
	public void listen() {
		scheduledThreadPool= Executors.newScheduledThreadPool(1);   
		// At a fixed rate, a run that overruns the interval delays the next one rather than
		// overlapping it. reSendIntv must be above 0 and runable non-null, or scheduling throws.
		scheduledThreadPool.scheduleAtFixedRate(runable, 1, reSendIntv, TimeUnit.MILLISECONDS);   
	}
	
	/**
	 * 关闭定时重发任务
	 */
	public void close()  {
		try{
			scheduledThreadPool.shutdownNow();
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
		}finally{
			// After close, listen needs a new task through setRunable before it can schedule
			// again.
			runable=null;
			scheduledThreadPool=null;
		}
	}

	public Runnable getRunable() {
		return runable;
	}

	public void setRunable(Runnable runable) {
		this.runable = runable;
	}
	

	
}
