package com.eldaria.elabora.api.connection.adapter.ethernet.tcp;

import com.eldaria.elabora.api.connection.adapter.ConnectionAdapter;
import com.eldaria.elabora.api.connection.adapter.ConnectionAdapterSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Classe rappresentante l'adapter per la connessione tramite TCP/IP.
 *
 * Tale classe estende la classe astratta ConnectionAdapter.
 *
 * <p>
 * @see ConnectionAdapter
 */
public class TCPSocketServerConnectionAdapter extends ConnectionAdapter {

    private static final Logger logger = Logger.getLogger(TCPSocketServerConnectionAdapter.class);


    Socket client;
    ServerSocket server;

    public TCPSocketServerConnectionAdapter(ConnectionAdapterSettings settings) {
        super(settings);
    }

    @Override
    public void open() throws IOException {
        TCPSocketServerConnectionAdapterSettings s = (TCPSocketServerConnectionAdapterSettings) getSettings();
        // open() blocks until one client connects. All reads and writes then go through that
        // single accepted socket.
        server = new ServerSocket(s.getPort());
        client = server.accept();
    }

    @Override
    public void close() throws IOException {
        // server is still null if open() was never called or failed before the ServerSocket was
        // created. The accepted socket is closed too, which ends a receiver blocked reading it.
        if (client != null) {
            client.close();
        }
        if (server != null) {
            server.close();
        }
    }

    @Override
    public InputStream getInputStream() {
        InputStream result = null;
        try {
            // The abstract method declares no checked exception, so the failure is logged and null
            // is returned.
            result = client.getInputStream();
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
        }
        return result;
    }

    @Override
    public OutputStream getOutputStream() {
        OutputStream result = null;
        try {
            result = client.getOutputStream();
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
        }
        return result;
    }
}
