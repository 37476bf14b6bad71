package com.eldaria.elabora.api.connection.adapter.ethernet.udp.stream;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Classe rappresentante una connessione in lettura tramite UDP/IP.
 *
 * Tale classe estende la classe InputStream della libreria java.io.
 *
 * Per l'utilizzo del protocollo UDP, essendo un protocollo
 * stateless, non e' stato possibile utilizzare la connessione mantenuta nel
 * protocollo TCP, quindi verra' utilizzata la classe DatagramSocket.
 * <p>
 * @see java.io.InputStream
 */
public final class UDPInputStream extends InputStream {

    static Logger logger = Logger.getLogger(UDPInputStream.class);
    int value;
    private static final int PACKET_BUFFER_SIZE = 5000;
    DatagramSocket dsock = null;
    DatagramPacket dpack = null;
    /**
     * Only one datagram is held at a time. DatagramSocket truncates a datagram longer than 5000
     * bytes to fit.
     */
    byte[] ddata = new byte[PACKET_BUFFER_SIZE];
    int packSize = 0;
    /**
     * packIdx is the next unread byte of the current datagram and packSize is its length. When
     * they are equal, the next read blocks for a new datagram.
     */
    int packIdx = 0;
    Map<String, Integer> router;

    public UDPInputStream(DatagramSocket socket, Map<String, Integer> router) {
        dsock = socket;
        this.router = router;
    }

    /**
     * Metodo che rilascia il socket e il buffer dello stream, senza chiudere
     * il socket.
     */
    @Override
    public void close() throws IOException {
        dsock = null;
        ddata = null;
        packSize = 0;
        packIdx = 0;
    }

    /**
     * Metodo che fornisce il numero di byte ancora da leggere nel pacchetto
     * corrente.
     *
     * @return i byte rimanenti nel pacchetto corrente.
     */
    @Override
    public int available() throws IOException {
        return packSize - packIdx;
    }

    @Override
    public int read() throws IOException {

        // A loop, not an if: a zero-length datagram holds no byte to return.
        while (packIdx == packSize) {
            receive();
        }

        // The mask gives a value from 0 to 255, so a 0xFF byte is not mistaken for -1.
        value = ((int) ddata[packIdx] & 0xff);
        packIdx++;

        return value;
    }

    @Override
    public int read(byte[] buff) throws IOException {

        return read(buff, 0, buff.length);

    }

    @Override
    public int read(byte[] buff, int off, int len) throws IOException {
        int lenRemaining = len;

        if (packIdx == packSize) {
            receive();
        }
        // For example, with len 10 and 4 bytes left, 4 are copied, a datagram is received and 6
        // are taken from it. The method blocks until len bytes arrive and always returns len.
        while (available() < lenRemaining) {

            System.arraycopy(ddata, packIdx, buff, len - lenRemaining + off, available());
            // This must run before receive(), which resets packIdx and packSize and so changes
            // available().
            lenRemaining -= available();
            receive();

        }
        System.arraycopy(ddata, packIdx, buff, len - lenRemaining + off, lenRemaining);
        packIdx += lenRemaining;

        return len;
    }

    @Override
    public long skip(long len) throws IOException {
        long lenRemaining = len;

        if (packIdx == packSize) {
            receive();
        }
        // Whole datagrams are discarded the same way as in read, blocking until len bytes have
        // passed.
        while (available() < lenRemaining) {

            lenRemaining -= available();
            receive();
        }

        packIdx += lenRemaining;
        return len;
    }

    private void receive() throws IOException {
        logger.debug("Ricezione dati...");
        // A new packet resets the length to the full buffer size, rather than the size of the
        // previous datagram.
        dpack = new DatagramPacket(ddata, PACKET_BUFFER_SIZE);
        dsock.receive(dpack);
        packIdx = 0;
        packSize = dpack.getLength();
        // A later datagram from the same address overwrites the stored port.
        router.put(dpack.getAddress().toString(), dpack.getPort());
        logger.debug(dpack.getAddress().toString());
        logger.debug(dpack.getPort());
    }

    @Override
    public void mark(int readlimit) {
        //Not implemented
    }

    /**
     * reset() is not supported by UDPInputStream.
     */
    @Override
    public void reset() throws IOException {
        throw new IOException("Marks are not supported by UDPInputStream.");
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
