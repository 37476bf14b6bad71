package com.eldaria.elabora.api.messenger.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eldaria.elabora.api.command.CommandId;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.messenger.message.Message;
import com.eldaria.elabora.api.messenger.message.MessageId;
import com.eldaria.elabora.api.messenger.message.NodeId;
import com.eldaria.elabora.api.messenger.queue.MessageQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** Framing and CRC checks of both protocols: frames round-trip, a corrupt frame is dropped, the next one arrives. */
public class ProtocolFramingTest {

    public static Message message(int node, int id, int context, int command, byte[] data) {
        Message m = new Message();
        m.setNodeId(new NodeId(node));
        m.getHeader().setMessageId(new MessageId(id));
        m.getHeader().setContextId(new ContextId(context));
        m.getHeader().setCommandId(new CommandId(command));
        m.setData(data);
        return m;
    }

    static byte[] encode(Protocol p, Message m) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.encode(m, out);
        return out.toByteArray();
    }

    /** Frames back to back on a stream without mark support, like UDPInputStream and socket streams. */
    static InputStream stream(byte[]... frames) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] f : frames) all.write(f);
        return new ByteArrayInputStream(all.toByteArray()) {
            @Override public boolean markSupported() { return false; }
        };
    }

    static void assertSame(Message expected, Message actual, boolean full) {
        if (full) {
            assertEquals(expected.getNodeId(), actual.getNodeId());
            assertEquals(expected.getHeader(), actual.getHeader());
        }
        assertEquals(expected.getHeader().getContextId(), actual.getHeader().getContextId());
        assertEquals(expected.getHeader().getCommandId(), actual.getHeader().getCommandId());
        assertArrayEquals(expected.getData(), actual.getData());
    }

    /** Frame a with byte 'flip' corrupted, then b and c: decode rejects a, then gives b and c intact. */
    static void checkStream(Protocol p, boolean full, byte[] data, int flip, String error) throws Exception {
        Message b = message(1, 8, 4, 1, null);
        Message c = message(1, 9, 6, 2, new byte[]{(byte) 0xFF, 0, 0x7F, 0x10});
        byte[] fa = encode(p, message(1, 7, 3, 5, data));
        fa[flip < 0 ? fa.length + flip : flip] ^= 0x40;
        InputStream in = stream(fa, encode(p, b), encode(p, c));
        try {
            p.decode(in);
            fail("corrupt frame accepted");
        } catch (ProtocolException e) {
            assertEquals(error, e.getMessage());
        }
        assertSame(b, p.decode(in), full);
        assertSame(c, p.decode(in), full);
        assertEquals(0, in.available());
    }

    @Test
    public void byteArrayProtocolFramesAndCrc() throws Exception {
        ByteArrayProtocol p = new ByteArrayProtocol();
        // header: node, message id, context, command, size (2 bytes each, low first) + CRC; data: message id, bytes, CRC
        byte[] f = encode(p, message(1, 0x0102, 3, 5, new byte[]{9}));
        assertEquals(12 + 2 + 1 + 2, f.length);
        assertArrayEquals(new byte[]{1, 0, 2, 1, 3, 0, 5, 0, 1, 0}, Arrays.copyOf(f, 10));
        short crc = p.crc16ccitt(Arrays.copyOf(f, 10));
        assertEquals(crc & 0xFF, f[10] & 0xFF);
        assertEquals((crc >> 8) & 0xFF, f[11] & 0xFF);
        assertEquals((short) 0x31C3, p.crc16ccitt("123456789".getBytes())); // CRC-16/XMODEM check value

        byte[] data = {1, 2, 3};
        checkStream(p, true, data, -1, "Data CRC mismatch");   // data CRC byte
        checkStream(p, true, data, 15, "Data CRC mismatch");   // payload byte
        // A frame without data is only a header, so dropping it leaves the stream aligned.
        checkStream(p, true, null, 4, "Header CRC mismatch");
    }

    @Test
    public void byteArraySmallProtocolFramesAndCrc() throws Exception {
        ByteArraySmallProtocol p = new ByteArraySmallProtocol();
        // header: command<<4 | context, size, CRC; data: bytes, CRC (no node or message id)
        byte[] f = encode(p, message(1, 0, 3, 5, new byte[]{9, 8}));
        assertEquals(4 + 2 + 2, f.length);
        assertEquals(0x53, f[0]);
        assertEquals(2, f[1]);

        byte[] data = {1, 2, 3};
        checkStream(p, false, data, -2, "Data CRC mismatch");
        checkStream(p, false, data, 4, "Data CRC mismatch");
        checkStream(p, false, null, 0, "Header CRC mismatch");
    }

    @Test(timeout = 10000)
    public void smallProtocolRefusesLongDataAndTheQueueSendsTheNext() throws Exception {
        ByteArraySmallProtocol p = new ByteArraySmallProtocol();
        PipedOutputStream quiet = new PipedOutputStream();
        PipedInputStream sent = new PipedInputStream(4096);
        MessageQueue queue = new MessageQueue(new PipedInputStream(quiet), new PipedOutputStream(sent), p);
        queue.start();
        queue.push(message(0, 0, 3, 5, new byte[300])); // one size byte cannot say 300
        Message next = message(0, 0, 4, 1, new byte[]{1});
        queue.push(next);
        assertSame(next, p.decode(sent), false);
        quiet.close();
        queue.release();
    }

    @Test
    public void messageReadsBackWhatItWrites() {
        Message m = message(1, 0x0102, 3, 5, new byte[]{9, 8});
        // node, message id, context, command (2 bytes each), then the data
        assertArrayEquals(new byte[]{1, 0, 2, 1, 3, 0, 5, 0, 9, 8}, m.toBytes());
        assertEquals(10, m.getBytesNumber());
        Message read = new Message();
        read.fromBytes(m.toBytes());
        assertSame(m, read, true);
    }
}
