package com.eldaria.jeniusrobotics.diamante.client.monitor;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.MonitorAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.event.MonitorListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Reports onMonitorDied when no monitor update arrives for max_counts one-second ticks.
 */
public class MonitorRunner extends Thread implements MonitorListener{
	
	private static final Logger logger = Logger.getLogger(MonitorRunner.class);
	
	// threading
	ScheduledFuture<?> task;
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	// max timeout = 15 sec
	int counts = 0;
	int max_counts = 15;
	final Object lock = new Object(); 
	
	// I/O
	MonitorAPI api;
	
	// checker
	MonitorChecker checker;
	
	// constructor
	public MonitorRunner(MonitorAPI api, MonitorChecker checker){
		this.api = api;
		this.checker = checker;
	}

	// properties
		
		public int getTimeout() {
			return max_counts;
		}
	
		/**
		 * The value counts ticks of one second, so 15 means about 15 seconds without an update.
		 */
		public void setTimeout(int seconds) {
			this.max_counts = seconds;
		}


	
	// scheduler task
	
	
	@Override
	public void run() {
		api.addEventListener(this);
		
		final MonitorRunner that = this;

        // counts one tick per second and wakes the checking loop
		task = scheduler.scheduleAtFixedRate(new Runnable (){

			@Override
			public void run() {
				synchronized(that){
					logger.trace("Checking: count");
					counts++;
					that.notify();
				}
			}
		}, 0, 1, TimeUnit.SECONDS);
		
		try{
			synchronized(that){
				while(! isInterrupted()){
					that.wait();
					logger.trace("Checking: check " + counts);
					// Any monitor update resets counts through ping, so this is reached only after
					// max_counts ticks with no update.
					if (counts == max_counts){
						logger.debug("Checking: died");
						counts = 0;
						checker.onMonitorDied();
						break;
					}
				}
			}
		}catch(InterruptedException e){
			
		}
		// Stops the ticker, ends its thread and detaches from the API however the loop ended.
		task.cancel(true);
		scheduler.shutdown();
		api.removeEventListener(this);
		
	}


	@Override
	public void onMonitorUpdate(MonitorData monitor) {
		// reset count
		ping();
		// report
		checker.onMonitorUpdate(monitor);
		
	}
	
	public void ping(){
		// under the ticker's lock, so the reset is neither lost nor unseen
		synchronized(this){
			counts = 0;
		}
		try {
			api.ping();
		} catch (CommandException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	
	public interface MonitorChecker{
		
		void onMonitorDied();
		
		void onMonitorUpdate(MonitorData monitor);
	}
	
}
