/*
 * Combines the connection, queue and monitor callbacks into one listener type, which
 * DiamanteClient accepts through addClientListener.
 */
package com.eldaria.jeniusrobotics.diamante.client;

import com.eldaria.jeniusrobotics.diamante.api.event.MonitorListener;
import com.eldaria.jeniusrobotics.diamante.client.connection.ConnectionListener;
import com.eldaria.jeniusrobotics.diamante.client.queue.QueueListener;

public interface ClientListener extends ConnectionListener, QueueListener, MonitorListener {
}
