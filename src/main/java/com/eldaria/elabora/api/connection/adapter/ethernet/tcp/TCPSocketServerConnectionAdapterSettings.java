package com.eldaria.elabora.api.connection.adapter.ethernet.tcp;

import com.eldaria.elabora.api.connection.adapter.ConnectionAdapterSettings;

/**
 * Settings of TCPSocketServerConnectionAdapter: the local port the server socket listens on.
 */
public class TCPSocketServerConnectionAdapterSettings implements ConnectionAdapterSettings {

    int port;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
