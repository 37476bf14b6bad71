/*
 * Callbacks for a connection being made, closed or lost.
 */
package com.eldaria.elabora.api.connection.listener;

public interface ConnectionListener
{
	public void connected(ConnectionEvent event);
	
	public void disconnected(ConnectionEvent event);
	
	public void connectionLost(ConnectionEvent event);
}
