package com.ks.tcp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 心跳，维持线程，定时执行任务
 */
public class HeartbeatHandler {

	private ScheduledExecutorService scheduledThreadPool;
	private int pingIntv=10;
	private Runnable runable;
	
	protected Logger log=Logger.getLogger(this.getClass());
	
	public HeartbeatHandler(int pingIntv){
		this.pingIntv=pingIntv;
	}
	
	public HeartbeatHandler(int pingIntv,Runnable runable){
		this.pingIntv=pingIntv;
		this.runable=runable;
	}
	
	/**
	 * Each call stops the pool of the last call and creates a new single-thread pool. The first run
	 * comes after 1 second, then every pingIntv seconds. runable must be set before this call.
	 */
	public void listen(){
		if(scheduledThreadPool!=null) scheduledThreadPool.shutdownNow();
		scheduledThreadPool = Executors.newScheduledThreadPool(1);
		//定时任务
		scheduledThreadPool.scheduleAtFixedRate(runable, 1, pingIntv, TimeUnit.SECONDS);
	}
	
	/**
	 * shutdownNow interrupts a running task. Calling close before listen hits a null pool, which
	 * is caught and logged. The task is kept, so the next listen() runs it again.
	 */
	public void close(){
		try {
			scheduledThreadPool.shutdownNow();
		}catch (Exception e) {
			log.error(e.getMessage(), e);
		}finally{
			scheduledThreadPool=null;
		}
	}
	
	public int getPingIntv() {
		return pingIntv;
	}
	/**
	 * Takes effect only at the next listen().
	 */
	public void setPingIntv(int pingIntv) {
		this.pingIntv = pingIntv;
	}

	public Runnable getRunable() {
		return runable;
	}

	public void setRunable(Runnable runable) {
		this.runable = runable;
	}
	
}
