/*
 * Ties a Messenger to a Connection so that messaging follows the connection's lifecycle. The
 * constructor registers this object as a listener on the connection. It then installs a new
 * Messenger built from the given Protocol, which is a ByteArrayProtocol by default. When the
 * connection reports it is up, the messenger is started on the connection's input and output
 * streams. When the connection is closed or lost, the messenger is killed.
 */
package com.eldaria.elabora.api;

import com.eldaria.elabora.api.connection.Connection;
import com.eldaria.elabora.api.connection.listener.ConnectionEvent;
import com.eldaria.elabora.api.connection.listener.ConnectionListener;
import com.eldaria.elabora.api.messenger.Messenger;
import com.eldaria.elabora.api.messenger.protocol.ByteArrayProtocol;
import com.eldaria.elabora.api.messenger.protocol.Protocol;
import com.eldaria.elabora.api.messenger.protocol.ProtocolException;
import com.eldaria.elabora.api.network.Network;

import java.io.IOException;

import org.apache.log4j.Logger;

public class Api
extends Network
implements ConnectionListener {
    private static final Logger logger = Logger.getLogger(Api.class);
    private final Connection connection;

    public Api(Connection connection) {
        this(connection, new ByteArrayProtocol());
    }

    public Api(Connection connection, Protocol protocol) {
        this.connection = connection;
        connection.addConnectionListener(this);
        Messenger m = new Messenger(protocol);
        this.setMessenger(m);
    }

    @Override
    public void connected(ConnectionEvent e) {
        try {
            // The streams are fetched only at connect time. An IOException or ProtocolException
            // here is logged and not rethrown, so the listener returns normally.
            this.getMessenger().start(this.connection.getInputStream(), this.connection.getOutputStream());
        }
        catch (IOException | ProtocolException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    @Override
    public void disconnected(ConnectionEvent e) {
        try {
            // Errors in the kill callbacks are also logged and not rethrown.
            this.getMessenger().kill();
        }
        catch (InterruptedException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    @Override
    public void connectionLost(ConnectionEvent e) {
        try {
            this.getMessenger().kill();
        }
        catch (InterruptedException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }
}
