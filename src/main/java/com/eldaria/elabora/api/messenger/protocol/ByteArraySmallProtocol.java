/*
 * Frames a Message in a compact layout: one byte packing command id and context id, one byte of
 * payload size, and a CRC-16 over those two bytes. Only when the size is non-zero do the payload
 * and its own CRC follow. No node id or message id travels, so decode leaves those fields as a new
 * Message has them. encode and decode handle the fields in the same order. decode throws
 * ProtocolException when either recomputed CRC differs from the received one, and encode rejects
 * payloads over 255 bytes before writing anything.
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

public class ByteArraySmallProtocol implements Protocol {

    private static final Logger logger = Logger.getLogger(ByteArraySmallProtocol.class);

    /**
     * CRC-16 with polynomial 0x1021, initial value 0, most significant bit first and no final XOR;
     * an empty array gives 0.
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

        // low nibble: context id, high nibble: command id
        b = new byte[1];
        input.readFully(b);
        // Byte 0x53 gives context id 3 from the low nibble and command id 5 from the high nibble.
        // The mask after the shift is needed because the byte is sign-extended: (byte) 0xF0 >> 4
        // is -1, and & 0xf turns it into 15.
        int context_id = (b[0] & 0xf);
        int command_id = ((b[0] >> 4) & 0xf);
        m.getHeader().getContextId().setValue(context_id);
        logger.trace("ContextID: " + context_id);
        m.getHeader().getCommandId().setValue(command_id);
        logger.trace("CommandID: " + command_id);
        crc_data.write(b);

        b = new byte[1];
        input.readFully(b);
        // Masking reads the size as unsigned, so 0xC8 means 200 bytes rather than -56, giving a
        // range of 0 to 255.
        size.setValue(b[0] & 0xff);
        logger.trace("DataSize: " + NodeLogUtils.toHexString(b));
        crc_data.write(b);

        b = new byte[crc.getBytesNumber()];
        input.readFully(b);
        crc.fromBytes(b);
        logger.trace("" + NodeLogUtils.toHexString(b));
        // Masking turns the signed short back into 0..65535 so it can be compared with the
        // received CRC.
        crcc = crc16ccitt(crc_data.toByteArray()) & 0xffff;
        logger.trace("" + NodeLogUtils.toHexString(new byte[]{}));
        if (crc.getValue() != crcc) {
            // reset rewinds only to a mark the caller placed on the stream; none is set here.
            if (input.markSupported()) {
                input.reset();
            }
            throw new ProtocolException("Header CRC mismatch");
        } else {
            logger.trace("");
        }

        // Zero size means no data block follows; otherwise the data CRC covers only the payload
        // bytes.
        if (size.getValue() > 0) {
            crc_data.reset();

            byte[] b1 = new byte[size.getValue()];
            input.readFully(b1);
            m.setData(b1);
            logger.trace("Data: " + NodeLogUtils.toHexString(b1));
            crc_data.write(b1);

            byte[] b2 = new byte[crc.getBytesNumber()];
            input.readFully(b2);
            crc.fromBytes(b2);
            logger.trace("" + NodeLogUtils.toHexString(b2));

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

        int context_id = message.getHeader().getContextId().getValue();
        int command_id = message.getHeader().getCommandId().getValue();
        // Keeps 4 bits of each id: context 3 with command 5 gives 0x53, while a context of 18
        // would travel as 2.
        byte[] ccid = new byte[] {(byte)(((command_id << 4) & 0xf0) | (context_id & 0xf))};
        header.write(ccid);
        DataSize sz = new DataSize(0);
        if (message.hasData())
            sz.setValue(message.getData().length);
        // The size travels in one byte, so a longer payload cannot be framed.
        if (sz.getValue() > 0xff)
            throw new ProtocolException("Data longer than 255 bytes: " + sz.getValue());
        header.write(new byte[] {(byte)(sz.getValue() & 0xff)});
        // The CRC covers exactly the packed id byte and the size byte, the same two bytes decode
        // collects.
        crc.setValue(crc16ccitt(header.toByteArray()));
        header.write(crc.toBytes());

        out.write(header.toByteArray());
        if (logger.isTraceEnabled())
            logger.trace("Invio HEADER: " + NodeLogUtils.toHexString(header.toByteArray()));

        if (message.hasData()) {
            // Payload and CRC are buffered and written together, with no message id in front as
            // there is in the wider layout.
            data.write(message.getData());
            crc.setValue(crc16ccitt(data.toByteArray()));
            data.write(crc.toBytes());

            out.write(data.toByteArray());
            if (logger.isTraceEnabled())
                logger.trace("Invio DATI: " + NodeLogUtils.toHexString(data.toByteArray()));
        }
        out.flush();
    }
}
