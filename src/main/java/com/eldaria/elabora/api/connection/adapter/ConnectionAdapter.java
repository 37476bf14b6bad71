package com.eldaria.elabora.api.connection.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * La classe astratta rappresentate un adapter connessioni.
 *
 * Estendendo tale classe e' possibile implementare nuovi adapter di connessione.
 *
 * Le classi estendenti questa dovranno implementare i metodi per eseguire la
 * connessione, la disconnessione e per fornire gli stream di lettura e scrittura.
 */
public abstract class ConnectionAdapter {

    /**
     * Settings are fixed at construction. Subclasses cast them to their own settings type in
     * open(), so a mismatched type fails there with a ClassCastException.
     */
    private final ConnectionAdapterSettings settings;

    public ConnectionAdapter(ConnectionAdapterSettings settings) {
        this.settings = settings;
    }

    public ConnectionAdapterSettings getSettings() {
        return settings;
    }

    abstract public void open() throws IOException;

    abstract public void close() throws IOException;

    abstract public InputStream getInputStream();

    abstract public OutputStream getOutputStream();
}
