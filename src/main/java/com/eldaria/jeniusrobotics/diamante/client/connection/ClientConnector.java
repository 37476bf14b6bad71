/*
 * Announces this client to a remote host over UDP: the thread resends one datagram, "CLIENT:" plus
 * the local IP, every 500 ms until it is interrupted. The socket is passed in and is not closed
 * here.
 */
package com.eldaria.jeniusrobotics.diamante.client.connection;

import com.eldaria.jeniusrobotics.diamante.client.ClientListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class ClientConnector extends Thread{
	
	private static final Logger logger = Logger.getLogger(ClientConnector.class);
	
	// interface
	ClientListener listener;
	
	// threading
	private final String connection_command = "CLIENT:";
	byte[] command;
    DatagramSocket socket;
    String remote_ip;
    int remote_port, local_port; 
    boolean success;

    public ClientConnector(DatagramSocket socket, String local_ip, int local_port, String remote_ip, int remote_port) {
    	super("ClientConnector");
    	// Built once; String.getBytes() uses the platform default charset, so the bytes sent
    	// depend on it.
    	this.command = new String(connection_command + local_ip).getBytes();    	
    	this.socket = socket;
    	this.remote_ip = remote_ip;
    	this.remote_port = remote_port;
    	this.local_port = local_port;
    	this.success = false;
    }
    
    @Override
    public void run() {
    	
    	// request connection
    	try {
			// Resolved once before the loop; an unresolvable host logs the error and ends the
			// thread without sending anything.
			InetAddress address = InetAddress.getByName(remote_ip);
	    	DatagramPacket outgoing_packet = 
	                    new DatagramPacket(command, command.length, address, remote_port);
	    	try{
				while(!isInterrupted()){
		 			try{
		 				logger.info("Richiesta connessione...");
		 				socket.send(outgoing_packet);
		 			}catch (IOException e) {
		 				// A failed send is only logged; the loop tries again on the next tick.
		 				logger.info("Richiesta connessione: errore I/O");
					}
	 				// wait before the next request
		 			Thread.sleep(500);
				}
	    	}catch(InterruptedException e){
	    		// An interrupt during the sleep ends the loop here.
	    		logger.info("Richiesta connessione: interruzione");
	    	}
		} catch (UnknownHostException e) {
			logger.error(e.getMessage(), e);
		}finally{
			logger.info("Richiesta connessione: uscita");
		}
    }

}
