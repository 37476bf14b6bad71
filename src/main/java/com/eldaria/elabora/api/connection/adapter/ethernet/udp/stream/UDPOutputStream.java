package com.eldaria.elabora.api.connection.adapter.ethernet.udp.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Classe rappresentante una connessione in scrittura tramite UDP/IP, controparte di
 * UDPInputStream.
 *
 * The bytes written are buffered and each flush() sends them as one datagram, so one encoded
 * message goes out as one datagram. The destination port is the one UDPInputStream recorded in
 * the shared router map for the destination address, that is the port the remote side sends
 * from. Until a datagram from that address has been received, the port is unknown and a flush
 * drops the buffered bytes.
 * <p>
 * @see java.io.OutputStream
 */
public final class UDPOutputStream extends OutputStream {

    static Logger logger = Logger.getLogger(UDPOutputStream.class);
    DatagramSocket dsock;
    InetAddress address;
    Map<String, Integer> router;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public UDPOutputStream(DatagramSocket socket, InetAddress address, Map<String, Integer> router) {
        this.dsock = socket;
        this.address = address;
        this.router = router;
    }

    @Override
    public void write(int b) throws IOException {
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        buffer.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        if (buffer.size() == 0) {
            return;
        }
        byte[] data = buffer.toByteArray();
        buffer.reset();
        // Same key as UDPInputStream: the received packet's address.toString(), "/" + ip.
        Integer port = router.get("/" + address.getHostAddress());
        if (port == null) {
            logger.warn("Porta di destinazione sconosciuta per " + address + ": " + data.length + " byte scartati");
            return;
        }
        logger.debug("Invio datagram a " + address + ":" + port);
        dsock.send(new DatagramPacket(data, data.length, address, port));
    }

    /**
     * Releases the buffer without closing the socket, which the adapter owns.
     */
    @Override
    public void close() throws IOException {
        buffer.reset();
    }
}
