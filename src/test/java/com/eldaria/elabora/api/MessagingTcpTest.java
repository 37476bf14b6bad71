/*
 * Drives the messaging library from the far side of real sockets and streams. exchange stands up a
 * TCP server Connection with an Api and a node holding relay, LCD and digital-input contexts,
 * connects a plain Socket as the peer, and decodes what the contexts send with the same Protocol.
 * It then encodes an input change back and checks that the node's listener receives it. Other
 * tests check ClientConnector's UDP announcements and their interval, that kill releases a
 * dispatch blocked behind an unanswered STATUS request, and that Connection.read keeps reading
 * until its buffer is full.
 */
package com.eldaria.elabora.api;

import com.eldaria.elabora.api.command.CommandId;
import com.eldaria.elabora.api.command.CommandType;
import com.eldaria.elabora.api.connection.Connection;
import com.eldaria.elabora.api.connection.adapter.ConnectionAdapter;
import com.eldaria.elabora.api.connection.adapter.ethernet.tcp.TCPSocketServerConnectionAdapter;
import com.eldaria.elabora.api.connection.adapter.ethernet.tcp.TCPSocketServerConnectionAdapterSettings;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.context.display.LCDDisplay;
import com.eldaria.elabora.api.context.input.DigitalInput;
import com.eldaria.elabora.api.context.relay.RelayContext;
import com.eldaria.elabora.api.messenger.Messenger;
import com.eldaria.elabora.api.messenger.message.Message;
import com.eldaria.elabora.api.messenger.message.NodeId;
import com.eldaria.elabora.api.messenger.protocol.ByteArrayProtocol;
import com.eldaria.elabora.api.messenger.protocol.ByteArraySmallProtocol;
import com.eldaria.elabora.api.messenger.protocol.Protocol;
import com.eldaria.elabora.api.messenger.protocol.ProtocolFramingTest;
import com.eldaria.elabora.api.node.Node;
import com.eldaria.jeniusrobotics.diamante.client.connection.ClientConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The messaging library over a loopback TCP server connection with a peer this test drives, with
 * each protocol: a node with relay, LCD display and digital input contexts. And ClientConnector's
 * announcements.
 */
public class MessagingTcpTest {

    @Test(timeout = 30000)
    public void relayLcdAndInputOverTcpWithEachProtocol() throws Exception {
        // A non-zero id shows the full protocol carries the node id in each frame.
        exchange(new ByteArrayProtocol(), 5);
        // Small frames carry no node id or message id: their peer is node 0.
        exchange(new ByteArraySmallProtocol(), 0);
    }

    /**
     * node_id must be one the protocol can carry, because every decoded frame is compared against
     * it.
     */
    void exchange(Protocol protocol, int node_id) throws Exception {
        int port;
        // Binding port 0 asks the OS for a free port; the socket is closed at once so the adapter
        // can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        TCPSocketServerConnectionAdapterSettings settings = new TCPSocketServerConnectionAdapterSettings();
        settings.setPort(port);
        Connection connection = new Connection(new TCPSocketServerConnectionAdapter(settings));
        Api api = new Api(connection, protocol); // sync mode, the default
        RelayContext relay = new RelayContext(new ContextId(1));
        LCDDisplay lcd = new LCDDisplay(new ContextId(2), 2, 16);
        DigitalInput input = new DigitalInput(new ContextId(3));
        Node node = new Node(new NodeId(node_id)) { };
        node.registerContext(relay);
        node.registerContext(lcd);
        node.registerContext(input);
        api.registerNode(node);
        BlockingQueue<Boolean> inputs = new LinkedBlockingQueue<>();
        // The listener may run on another thread, so the queue hands the status over and poll
        // waits for it on the test thread.
        input.addInputEventListener(e -> inputs.add(e.getStatus()));

        // open() returns once the peer has connected
        Thread opener = new Thread(() -> {
            try {
                connection.open();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        opener.start();
        Socket peer = null;
        // The server may not be listening yet, so connects are retried every 20 ms; when i reaches
        // 100, after 101 refused tries and about 2 s of sleeping, the ConnectException is
        // rethrown.
        for (int i = 0; peer == null; i++) {
            try {
                peer = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (java.net.ConnectException e) {
                if (i == 100) throw e;
                Thread.sleep(20);
            }
        }
        // Waits up to 5 s for open() to return; if it has not, isConnected fails the test.
        opener.join(5000);
        assertTrue(connection.isConnected());
        // Each blocking read on the peer now fails with a SocketTimeoutException after 5 s instead
        // of hanging until the test timeout.
        peer.setSoTimeout(5000);
        InputStream in = peer.getInputStream();

        // Each relay call changes the status at once and sends one frame, decoded below in order:
        // command 1 for setOn, 2 for setOff and 3 for toggle, all on context 1 with no data.
        relay.setOn();
        assertTrue(relay.getStatus());
        relay.setOff();
        assertFalse(relay.getStatus());
        relay.toggle();
        assertTrue(relay.getStatus());
        lcd.showMessage("Serve 3", 300);
        expect(protocol.decode(in), node_id, 1, 1, null);
        expect(protocol.decode(in), node_id, 1, 2, null);
        expect(protocol.decode(in), node_id, 1, 3, null);
        // LCD context 2, command 1: the 300 as two little-endian bytes (300 = 0x012C gives 0x2C,
        // 0x01) followed by the text's bytes.
        expect(protocol.decode(in), node_id, 2, 1, new byte[]{0x2C, 0x01, 'S', 'e', 'r', 'v', 'e', ' ', '3'});

        // A frame as the device side would send it: context 3 addresses the DigitalInput, and
        // command 1 with data {1} must reach the listener as TRUE.
        Message change = new Message();
        change.setNodeId(new NodeId(node_id));
        change.getHeader().setContextId(new ContextId(3));
        change.getHeader().setCommandId(new CommandId(1));
        change.setData(new byte[]{1});
        protocol.encode(change, peer.getOutputStream());
        assertEquals(Boolean.TRUE, inputs.poll(5, TimeUnit.SECONDS));

        // After the server connection closes, the peer's next read must return -1 (end of stream)
        // rather than time out.
        connection.close();
        assertFalse(connection.isConnected());
        assertEquals("peer sees the connection closed", -1, in.read());
        peer.close();
    }

    /**
     * A null data argument means the frame must carry no data at all, not an empty array.
     */
    static void expect(Message m, int node, int context, int command, byte[] data) {
        assertEquals(node, m.getNodeId().getValue());
        assertEquals(context, m.getHeader().getContextId().getValue());
        assertEquals(command, m.getHeader().getCommandId().getValue());
        if (data == null) assertNull(m.getData());
        else assertArrayEquals(data, m.getData());
    }

    @Test
    public void clientConnectorAnnouncesUntilInterrupted() throws Exception {
        // Both ends bind loopback on free ports: machine receives as the machine would, and app is
        // handed to ClientConnector as its sending socket.
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket machine = new DatagramSocket(0, loopback); DatagramSocket app = new DatagramSocket(0, loopback)) {
            machine.setSoTimeout(5000);
            // The checks below show the connector sends "CLIENT:" plus its address, from the app
            // socket to the machine port.
            ClientConnector connector = new ClientConnector(app, "127.0.0.1", app.getLocalPort(), "127.0.0.1", machine.getLocalPort());
            connector.start();
            long first = 0;
            for (int i = 0; i < 2; i++) {
                DatagramPacket p = new DatagramPacket(new byte[64], 64);
                // Blocks up to the 5 s socket timeout, so a missing announcement fails with
                // SocketTimeoutException.
                machine.receive(p);
                assertEquals("CLIENT:127.0.0.1", new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                assertEquals(app.getLocalPort(), p.getPort());
                // The first receive time is the reference; the second packet must come at least
                // 400 ms later, which leaves slack under the 500 ms period for timer jitter.
                if (i == 0) first = System.nanoTime();
                else assertTrue("sent every 500 ms", System.nanoTime() - first >= TimeUnit.MILLISECONDS.toNanos(400));
            }
            // The interrupt must end the connector thread; join waits at most 2 s before isAlive
            // is checked.
            connector.interrupt();
            connector.join(2000);
            assertFalse(connector.isAlive());
        }
    }

    @Test(timeout = 10000)
    public void killWakesADispatchWaitingForAResponse() throws Exception {
        // Nothing is ever written to quiet, so the messenger's reader gets no input and no
        // response can arrive.
        PipedOutputStream quiet = new PipedOutputStream();
        final Messenger messenger = new Messenger(new ByteArrayProtocol()); // sync mode
        messenger.start(new PipedInputStream(quiet), new ByteArrayOutputStream());
        messenger.dispatch(ProtocolFramingTest.message(1, 1, 1, 1, null), CommandType.STATUS); // never answered
        // This dispatch is expected to block behind the unanswered STATUS request; as a daemon
        // thread it cannot keep the JVM alive if it never returns.
        Thread waiting = new Thread(() -> {
            try {
                messenger.dispatch(ProtocolFramingTest.message(1, 2, 1, 2, null));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waiting.setDaemon(true);
        waiting.start();
        while (waiting.getState() != Thread.State.WAITING) Thread.sleep(10);
        quiet.close(); // the input ends, as when Api's connection closes
        // kill must wake the blocked dispatch; whether it returns or throws out of its lambda, the
        // thread ends and isAlive turns false.
        messenger.kill();
        waiting.join(5000);
        assertFalse(waiting.isAlive());
    }

    @Test
    public void connectionReadFillsTheBufferOverShortReads() throws Exception {
        // Hands out at most two bytes per read, as a socket may return fewer bytes than asked.
        final InputStream twoAtATime = new ByteArrayInputStream(new byte[]{1, 2, 3, 4}) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 2));
            }
        };
        // open and close do nothing and only the input stream is used, so the output stream can be
        // null.
        Connection connection = new Connection(new ConnectionAdapter(null) {
            @Override public void open() { }
            @Override public void close() { }
            @Override public InputStream getInputStream() { return twoAtATime; }
            @Override public OutputStream getOutputStream() { return null; }
        });
        connection.open();
        byte[] b = new byte[4];
        // A single call must loop over the short reads (2 + 2 bytes) to fill all four bytes of b.
        connection.read(b);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, b);
    }
}
