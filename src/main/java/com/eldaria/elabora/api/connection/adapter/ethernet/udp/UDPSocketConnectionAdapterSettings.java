package com.eldaria.elabora.api.connection.adapter.ethernet.udp;

import com.eldaria.elabora.api.connection.adapter.ConnectionAdapterSettings;

/**
 * Settings of UDPSocketConnectionAdapter: the remote ip that datagrams are sent to, the local port
 * the socket is bound to, and the receive timeout in milliseconds. The timeout is 0 (wait
 * forever) unless set: a receive timeout would end the message receiver during quiet periods.
 */
public class UDPSocketConnectionAdapterSettings implements ConnectionAdapterSettings {

    String ip;
    int port;
    int timeout = 0;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
