package com.eldaria.elabora.api.connection;

import com.eldaria.elabora.api.connection.adapter.ConnectionAdapter;
import com.eldaria.elabora.api.connection.listener.ConnectionEvent;
import com.eldaria.elabora.api.connection.listener.ConnectionListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Classe rappresentante una connessione. Il tipo di connessione dipende
 * dall'adapter utilizzato, ad esempio TCP/IP o UDP/IP.
 *
 * La classe fornisce i metodi read e write e notifica ai listeners
 * l'apertura, la chiusura e la perdita della connessione.
 * <p>
 * @see ConnectionAdapter
 */
public class Connection {
    private static final Logger logger = Logger.getLogger(Connection.class);
    private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();
    private boolean connected = false;
    private ConnectionAdapter adapter;

    /**
     * Costruttore pubblico della classe Connection senza adapter.
     */
    public Connection() {
    }

    /**
     * Costruttore pubblico default
     * <p>
     *
     * @param adapter l'adapter da utilizzare per stabilire la connessione.
     */
    public Connection(ConnectionAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public InputStream getInputStream() throws IOException {
        if (!isConnected()) {
            throw new IOException("Not connected");
        }
        return adapter.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        if (!isConnected()) {
            throw new IOException("Not connected");
        }
        return adapter.getOutputStream();
    }

    public void read(byte[] data) throws IOException {
        try {
            // Fills the whole buffer, over as many reads as the stream needs. An end of stream
            // before that throws EOFException, so it takes the connection-lost path below.
            new DataInputStream(getInputStream()).readFully(data);

        } catch (IOException ex) {
            // Any IOException, including the not-connected check, clears the connected flag and
            // notifies listeners before it is rethrown to the caller.
            fireConnectionLostEvent(new ConnectionEvent(this));
            throw ex;
        }
    }

    public void write(byte[] data) throws IOException {
        try {
            getOutputStream().write(data);
            getOutputStream().flush();
        } catch (IOException ex) {
            fireConnectionLostEvent(new ConnectionEvent(this));
            throw ex;
        }
    }

    public void reset() throws IOException {
        // Only the bytes the input stream reports as available are discarded. This does not wait
        // for more data.
        getInputStream().skip(getInputStream().available());
        getOutputStream().flush();
    }

    public ConnectionAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ConnectionAdapter adapter) throws IOException {

        // An open connection is closed, and listeners get the disconnect event, before the adapter
        // is replaced.
        if (this.adapter != null && isConnected()) {
            close();
        }
        this.adapter = adapter;
    }

    public void open() throws IOException {
        // The flag is set and listeners are notified only if the adapter opens without throwing.
        adapter.open();
        setConnected(true);
        fireConnectedEvent();
    }

    public void close() throws IOException {
        // If the adapter throws here, the connection stays marked as connected and no disconnect
        // event is fired.
        adapter.close();
        setConnected(false);
        fireDisconnectedEvent();
    }

    public void addConnectionListener(ConnectionListener listener) {
        // Duplicates are ignored so each listener is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void fireConnectedEvent() {
        for (ConnectionListener listener : listeners) {
            listener.connected(new ConnectionEvent(this));
        }
    }

    public void fireDisconnectedEvent() {
        for (ConnectionListener listener : listeners) {
            listener.disconnected(new ConnectionEvent(this));
        }
    }

    /**
     * Metodo protected che implementa la notifica di connessione persa.
     * <p>
     *
     * @param event l'oggetto evento connessione da notificare ai listeners
     */
    protected void fireConnectionLostEvent(ConnectionEvent event) {

        // The flag is cleared before listeners run, so they already see isConnected() as false.
        setConnected(false);

        for (ConnectionListener listener : listeners) {
            listener.connectionLost(event);
        }

    }

}
