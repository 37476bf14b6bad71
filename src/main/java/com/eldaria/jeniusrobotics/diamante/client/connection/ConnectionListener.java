/*
 * Callbacks that report connection, disconnection, errors and lost connections.
 */
package com.eldaria.jeniusrobotics.diamante.client.connection;

import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;

public interface ConnectionListener {
	
	void onConnected(DiamanteInfo info);
	
	void onDisconnected();
	
	void onConnectionError();
	
	void onConnectionLost();

}
