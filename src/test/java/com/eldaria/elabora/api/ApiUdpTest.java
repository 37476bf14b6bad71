/*
 * Tests the Api's UDP transport on loopback with three cases. In the first, a client Api carrying
 * a Diamante node talks to a responder Api: the info request must be answered, an unanswered
 * battery status request must time out, and a later info request must still succeed. The second
 * case checks that UDPInputStream passes over an empty datagram. The third checks that two
 * outstanding requests of one StatusCommand each receive the reply whose header id matches theirs.
 */
package com.eldaria.elabora.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.connection.Connection;
import com.eldaria.elabora.api.connection.adapter.ethernet.udp.UDPSocketConnectionAdapter;
import com.eldaria.elabora.api.connection.adapter.ethernet.udp.UDPSocketConnectionAdapterSettings;
import com.eldaria.elabora.api.connection.adapter.ethernet.udp.stream.UDPInputStream;
import com.eldaria.elabora.api.context.Context;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.context.listener.ContextCommandEvent;
import com.eldaria.elabora.api.context.listener.ContextListener;
import com.eldaria.elabora.api.data.UInt8Data;
import com.eldaria.elabora.api.messenger.message.Message;
import com.eldaria.elabora.api.messenger.message.MessageEvent;
import com.eldaria.elabora.api.messenger.message.MessageListener;
import com.eldaria.elabora.api.messenger.protocol.ByteArrayProtocol;
import com.eldaria.elabora.api.messenger.protocol.ProtocolFramingTest;
import com.eldaria.jeniusrobotics.diamante.api.Diamante;
import com.eldaria.jeniusrobotics.diamante.api.context.AbstractContext;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfoData;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Two Api endpoints over UDP on 127.0.0.1: a client with the Diamante node, and a responder that
 * answers the info status request (context 1, command 1) with the request's header.
 */
public class ApiUdpTest {

    /**
     * These are fields so close() can shut them after each test, even when a test fails midway.
     */
    Connection client, server;

    static Connection udp(int local_port) throws Exception {
        UDPSocketConnectionAdapterSettings s = new UDPSocketConnectionAdapterSettings();
        s.setIp("127.0.0.1");
        s.setPort(local_port);
        return new Connection(new UDPSocketConnectionAdapter(s));
    }

    /**
     * Port 0 lets the OS pick a free port. The socket is closed on return so the adapter can bind
     * that port afterwards.
     */
    static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    @After
    public void close() throws Exception {
        // A test that fails before open() leaves its connections unopened, so only connected ones
        // are closed.
        if (client != null && client.isConnected()) client.close();
        if (server != null && server.isConnected()) server.close();
    }

    @Test
    public void statusAnsweredOverUdpAndUnansweredTimesOut() throws Exception {
        int client_port = freePort(), server_port = freePort();
        client = udp(client_port);
        server = udp(server_port);

        final Api responder = new Api(server);
        responder.setAsync(true);
        responder.getMessenger().addMessageListener(new MessageListener() {
            @Override
            public void messageReceived(MessageEvent event) {
                // The incoming request is read through getResponse. Any request other than context
                // 1, command 1 returns without a reply, and the battery timeout below relies on
                // that.
                Message request = event.getResponse();
                if (request.getHeader().getContextId().getValue() != 1 || request.getHeader().getCommandId().getValue() != 1)
                    return; // everything else stays unanswered
                DiamanteInfoData info = new DiamanteInfoData();
                info.queue_size.setValue(20);
                info.serial.setValue("SN-0042");
                info.version.setValue("v1.2.3-beta.45");
                Message reply = new Message();
                // The reply carries the request's node, message id, context and command, which
                // lets the client pair it with the pending info request.
                reply.setNodeId(request.getNodeId());
                reply.getHeader().setMessageId(request.getHeader().getMessageId());
                reply.getHeader().setContextId(request.getHeader().getContextId());
                reply.getHeader().setCommandId(request.getHeader().getCommandId());
                // The payload is the serialized info data, which the client parses back into
                // DiamanteInfo for the assertions below.
                reply.setData(info.toBytes());
                try {
                    responder.getMessenger().dispatch(reply);
                } catch (Exception e) {
                    // messageReceived cannot throw checked exceptions, so a dispatch failure is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void messageSent(MessageEvent event) {
            }
        });

        Api api = new Api(client);
        api.setAsync(true);
        Diamante diamante = new Diamante();
        api.registerNode(diamante);
        // A 2000 ms timeout per context bounds each failed getInfo attempt in the retry loop to
        // about two seconds.
        for (Context c : diamante.getContexts()) ((AbstractContext) c).setTimeout(2000, TimeUnit.MILLISECONDS);
        final CountDownLatch monitor = new CountDownLatch(1);
        // The latch opens on the first monitor event the node reports.
        diamante.getMonitorAPI().addEventListener(m -> monitor.countDown());

        server.open();
        client.open();

        // The device speaks first (a monitor event), so each side's UDPOutputStream learns the
        // other's port from the datagrams it receives.
        byte[] frame = frame(ProtocolFramingTest.message(1, 0, 4, 1, new byte[22]));
        // The hand-built frame goes out on the server adapter's own socket, so it arrives from the
        // server's port. It has node 1, message 0, context 4, command 1 and 22 zero data bytes.
        DatagramSocket server_socket = ((UDPSocketConnectionAdapter) server.getAdapter()).getSocket();
        server_socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), client_port));
        assertTrue("monitor event not received", monitor.await(5, TimeUnit.SECONDS));

        // Retried like ConnectionRunner's handshake: a request pushed before a freshly started
        // transmitter thread has cleared its queue is dropped.
        DiamanteInfo info = null;
        // At most five attempts are made, with i running from 0 to 4. The loop ends once info is
        // non-null, and the CommandException of the fifth failure is rethrown.
        for (int i = 0; info == null; i++) {
            try {
                info = diamante.getInfo();
            } catch (CommandException e) {
                if (i == 4) throw e;
            }
        }
        assertEquals(20, info.getQueueSize());
        // NUL characters are removed first, so padding in the serial field does not affect the
        // comparison.
        assertEquals("SN-0042", info.getSerial().replace("\0", ""));
        assertEquals("v1.2.3-beta.45", info.getVersion().getVersion());
        // The build number 45 must come from the ".45" suffix of the version string.
        assertEquals(45, info.getVersion().getBuild());

        ((AbstractContext) diamante.getBatteryAPI()).setTimeout(300, TimeUnit.MILLISECONDS);
        // With a 300 ms timeout, the elapsed time must be at least 290 ms, which leaves 10 ms of
        // slack for timer granularity.
        long start = System.nanoTime();
        try {
            diamante.getBatteryAPI().getStatus();
            fail("unanswered status returned");
        } catch (CommandException e) {
            assertNull(e.getCause()); // a timeout, not an interrupt
        }
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(290));

        // The timed-out request leaves nothing pending that blocks the next one, which must be
        // answered at the first attempt now that both sides run.
        assertEquals(20, diamante.getInfo().getQueueSize());
    }

    /**
     * Encodes one message with ByteArrayProtocol into a byte array that can be sent as a single
     * datagram.
     */
    static byte[] frame(Message m) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ByteArrayProtocol().encode(m, out);
        return out.toByteArray();
    }

    @Test
    public void zeroLengthDatagramIsSkipped() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket peer = new DatagramSocket(0, loopback); DatagramSocket local = new DatagramSocket(0, loopback)) {
            // The 5 s timeout makes read fail instead of blocking forever if no datagram arrives.
            local.setSoTimeout(5000);
            UDPInputStream in = new UDPInputStream(local, new HashMap<String, Integer>());
            // The empty datagram is sent first, so the reads returning 5 and then 6 show it
            // produced neither a byte nor end of stream.
            peer.send(new DatagramPacket(new byte[0], 0, loopback, local.getLocalPort()));
            peer.send(new DatagramPacket(new byte[]{5, 6}, 2, loopback, local.getLocalPort()));
            assertEquals(5, in.read());
            assertEquals(6, in.read());
        }
    }

    /** Two requests of one status command outstanding; each reply reaches the request it answers. */
    @Test(timeout = 10000)
    public void statusRepliesReachTheirOwnRequests() throws Exception {
        final StatusCommand get = new StatusCommand(1);
        // No events are expected, so eventReceived does nothing. Only status command 1 is
        // registered in context 1.
        final Context context = new Context(new ContextId(1)) {
            @Override
            protected void eventReceived(EventCommand command, byte[] data) {
            }
        };
        context.registerCommand(get);
        final List<Integer> ids = new ArrayList<>();
        final UInt8Data second = new UInt8Data();
        context.addContextListener(new ContextListener() {
            @Override
            public void commandCanceled(ContextCommandEvent e) {
            }

            @Override
            public void commandPerformed(ContextCommandEvent e) throws CommandException {
                // Header ids are recorded in the order the requests go out.
                ids.add(e.getHeader().getId());
                if (ids.size() == 1) { // the second request goes out while the first waits
                    // This call runs inside the first request's listener, so the second request is
                    // issued while the first still waits for its reply.
                    context.fireStatus(get, second, 2, TimeUnit.SECONDS);
                } else { // both replies arrive, the first request's first
                    // The replies carry payloads 1 and 2 and are addressed by recorded id. If
                    // replies were matched to the wrong request, first would read 2 and second
                    // would read 1.
                    context.fireStatusResponse(ids.get(0), get, new byte[]{1});
                    context.fireStatusResponse(ids.get(1), get, new byte[]{2});
                }
            }
        });
        // Each request waits at most 2 s, within the test's 10 s limit.
        UInt8Data first = (UInt8Data) context.fireStatus(get, new UInt8Data(), 2, TimeUnit.SECONDS);
        assertEquals(1, first.getValue());
        assertEquals(2, second.getValue());
    }
}
