package com.eldaria.elabora.api.connection.adapter.ethernet.udp;

import com.eldaria.elabora.api.connection.adapter.ConnectionAdapter;
import com.eldaria.elabora.api.connection.adapter.ConnectionAdapterSettings;
import com.eldaria.elabora.api.connection.adapter.ethernet.udp.stream.UDPInputStream;
import com.eldaria.elabora.api.connection.adapter.ethernet.udp.stream.UDPOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Classe rappresentante l'adapter per la connessione tramite UDP/IP.
 *
 * Tale classe estende la classe astratta ConnectionAdapter.
 *
 * Per l'utilizzo del protocollo UDP, essendo un protocollo
 * stateless, non e' stato possibile utilizzare la connessione mantenuta nel
 * protocollo TCP, quindi verra' utilizzata la classe DatagramSocket.
 * <p>
 * @see ConnectionAdapter
 */
public class UDPSocketConnectionAdapter extends ConnectionAdapter {

    private static final Logger logger = Logger.getLogger(UDPSocketConnectionAdapter.class);


    UDPInputStream input;
    UDPOutputStream output;
    DatagramSocket socket;
    /**
     * The input stream records the address and port of every received datagram here. The output
     * stream is given the same map.
     */
    Map<String, Integer> router = new HashMap<String, Integer>();

    public UDPSocketConnectionAdapter(ConnectionAdapterSettings settings) {
        super(settings);
    }

    public DatagramSocket getSocket() {
        return socket;
    }

    @Override
    public void open() throws IOException {
        UDPSocketConnectionAdapterSettings s = (UDPSocketConnectionAdapterSettings) getSettings();

        socket = new DatagramSocket(s.getPort());
        // A receive that waits longer than this many milliseconds throws, and Connection treats
        // that as a lost connection. A value of 0 waits forever.
        socket.setSoTimeout(s.getTimeout());

        input = new UDPInputStream(socket, router);
        // The destination address from the settings is resolved once, when the adapter is opened.
        output = new UDPOutputStream(socket, InetAddress.getByName(s.getIp()), router);
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public InputStream getInputStream() {
        // Null until open() has run.
        return input;
    }

    @Override
    public OutputStream getOutputStream() {
        return output;
    }
}
