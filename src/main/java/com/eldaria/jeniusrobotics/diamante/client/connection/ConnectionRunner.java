/*
 * Fetches the device info on its own thread by calling getInfo until one call returns. It hands
 * the result to onConnected, or calls onConnectionError on any failure.
 */
package com.eldaria.jeniusrobotics.diamante.client.connection;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.DiamanteAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;

import org.apache.log4j.Logger;

public class ConnectionRunner extends Thread{
	
	private static final Logger logger = Logger.getLogger(ConnectionRunner.class);
	
	// threading
    DiamanteAPI api;
    String remote_ip, local_ip;
    int remote_port, local_port; 
    
    // result
    ConnectionListener listener;
    
    public ConnectionRunner(DiamanteAPI api, String local_ip, int local_port, String remote_ip, int remote_port, ConnectionListener listener) {
    	
    	super("ClientRunner");
    	
    	this.api = api;
    	
    	this.remote_ip = remote_ip;
    	this.remote_port = remote_port;
    	
    	this.local_ip = local_ip;
    	this.local_port = local_port;
    	
    	this.listener = listener;
    	
    }

	@Override
	public void run() {
		try{
			DiamanteInfo info = null;
			// Other command failures are retried at once, with no delay or limit.
			while(! isInterrupted()){
				try {
					info = api.getInfo();
					break;
				} catch (CommandException e) {
					// A wrapped interrupt is rethrown so the outer catch reports it as an error.
					if (e.getCause() instanceof InterruptedException)
						throw e.getCause();
				}
			}
			
			// Null when the loop ended by interruption or getInfo returned null.
			if (info != null)
				listener.onConnected(info);
			else
				throw new RuntimeException("cannot retrieve firmware versione");
				
		}catch(Throwable e){
			logger.error(e.getMessage(), e);
			listener.onConnectionError();
		}
	}
	
}
