/*
 * Frames a Message as bytes on a stream and parses such frames back, with a CRC-16 guarding each
 * part. encode writes a header and then, only when the message has data, a data block. The header
 * holds node id, message id, context id, command id, payload size and a CRC over those bytes. The
 * data block holds the message id again, the payload and a CRC of its own. decode reads the same
 * fields in the same order, sizing each by its getBytesNumber, and throws ProtocolException when a
 * recomputed CRC differs from the received one.
 */
package com.eldaria.elabora.api.messenger.protocol;

import com.eldaria.elabora.api.DataValue;
import com.eldaria.elabora.api.log.NodeLogUtils;
import com.eldaria.elabora.api.messenger.message.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class ByteArrayProtocol implements Protocol {
    private static final Logger logger = Logger.getLogger(ByteArrayProtocol.class);

    /**
     * Bitwise CRC-16 with polynomial 0x1021, starting from 0, taking each byte most significant
     * bit first, with no final XOR. Per bit, the register shifts left and is XORed with the
     * polynomial when the bit leaving position 15 differs from the input bit. Bits shifted above
     * position 15 never flow back down, so the final mask drops them. An empty array, or any run
     * of zero bytes, gives 0.
     */
    public short crc16ccitt(byte[] data) {
        int crc = 0;
        int polynomial = 0x1021;
        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }
        return (short) (crc & 0xffff);
    }

    class Crc extends DataValue {
        public Crc(int id) {
            super(2, id);
        }
    }

    public class DataSize extends DataValue {
        public DataSize(int size) {
            super(2, size);
        }
    }

    @Override
    public Message decode(InputStream in) throws IOException, ProtocolException {

        logger.trace("Ricezione pacchetto...");
        DataInputStream input = new DataInputStream(in);
        ByteArrayOutputStream crc_data = new ByteArrayOutputStream();
        Message m = new Message();
        Crc crc = new Crc(0);
        DataSize size = new DataSize(0);
        byte[] b;
        int crcc;

        // readFully makes a short stream fail with EOFException rather than leave a field partly
        // filled; each field is also copied into crc_data for the header check.
        b = new byte[m.getNodeId().getBytesNumber()];
        input.readFully(b);
        m.getNodeId().fromBytes(b);
        logger.trace("NodeID: " + NodeLogUtils.toHexString(b));
        crc_data.write(b);

        b = new byte[m.getHeader().getMessageId().getBytesNumber()];
        input.readFully(b);
        m.getHeader().getMessageId().fromBytes(b);
        logger.trace("MessageID: " + NodeLogUtils.toHexString(b));
        crc_data.write(b);

        b = new byte[m.getHeader().getContextId().getBytesNumber()];
        input.readFully(b);
        m.getHeader().getContextId().fromBytes(b);
        logger.trace("ContextID: " + NodeLogUtils.toHexString(b));
        crc_data.write(b);

        b = new byte[m.getHeader().getCommandId().getBytesNumber()];
        input.readFully(b);
        m.getHeader().getCommandId().fromBytes(b);
        logger.trace("CommandID: " + NodeLogUtils.toHexString(b));
        crc_data.write(b);

        b = new byte[size.getBytesNumber()];
        input.readFully(b);
        size.fromBytes(b);
        logger.trace("DataSize: " + NodeLogUtils.toHexString(b));
        crc_data.write(b);

        b = new byte[crc.getBytesNumber()];
        input.readFully(b);
        crc.fromBytes(b);
        logger.trace("" + NodeLogUtils.toHexString(b));
        // The short CRC is masked back to 0..65535 for comparison with the received value: (short)
        // 0xFFFF is -1, and the mask turns it into 65535.
        crcc = crc16ccitt(crc_data.toByteArray()) & 0xffff;
        logger.trace("" + NodeLogUtils.toHexString(new byte[]{}));
        if (crc.getValue() != crcc) {
            // reset rewinds the wrapped stream to a mark set by the caller; this method sets none.
            if (input.markSupported()) {
                input.reset();
            }
            throw new ProtocolException("Header CRC mismatch");
        } else {
            logger.trace("");
        }

        // Size zero means the sender wrote no data block, so nothing more is read.
        if (size.getValue() > 0) {
            // The data CRC covers only the data block, so the header bytes are cleared first.
            crc_data.reset();

            // The repeated message id is only logged and fed into the CRC. It is neither stored
            // nor compared with the header's id.
            b = new byte[m.getHeader().getMessageId().getBytesNumber()];
            input.readFully(b);
            logger.trace("Data MessageId: " + NodeLogUtils.toHexString(b));
            crc_data.write(b);

            b = new byte[size.getValue()];
            input.readFully(b);
            m.setData(b);
            logger.trace("Data: " + NodeLogUtils.toHexString(b));
            crc_data.write(b);

            b = new byte[crc.getBytesNumber()];
            input.readFully(b);
            crc.fromBytes(b);
            logger.trace("" + NodeLogUtils.toHexString(b));

            crcc = crc16ccitt(crc_data.toByteArray()) & 0xffff;
            logger.trace("Data CRC Calc: " + NodeLogUtils.toHexString(new byte[]{}));
            if (crc.getValue() != crcc) {
                if (input.markSupported()) {
                    input.reset();
                }
                throw new ProtocolException("Data CRC mismatch");
            } else {
                logger.trace("");
            }
        }

        return m;
    }

    @Override
    public void encode(Message message, OutputStream out) throws IOException, ProtocolException {

        Crc crc = new Crc(0);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        header.write(message.getNodeId().toBytes());
        header.write(message.getHeader().getMessageId().toBytes());
        header.write(message.getHeader().getContextId().toBytes());
        header.write(message.getHeader().getCommandId().toBytes());
        // Size stays 0 when the message has no data, which tells decode to skip the data block.
        DataSize sz = new DataSize(0);
        if(message.hasData())
            sz.setValue(message.getData().length);
        header.write(sz.toBytes());
        // The CRC covers every header byte written so far and is appended after them, matching
        // what decode accumulates.
        crc.setValue(crc16ccitt(header.toByteArray()));
        header.write(crc.toBytes());

        out.write(header.toByteArray());
        if(logger.isTraceEnabled())
            logger.trace("Invio HEADER: " + NodeLogUtils.toHexString(header.toByteArray()));

        if(message.hasData()) {
            data.write(message.getHeader().getMessageId().toBytes());
            data.write(message.getData());
            crc.setValue(crc16ccitt(data.toByteArray()));
            data.write(crc.toBytes());

            out.write(data.toByteArray());
            if(logger.isTraceEnabled())
                logger.trace("Invio DATI: " + NodeLogUtils.toHexString(data.toByteArray()));
        }
        out.flush();
    }
}
