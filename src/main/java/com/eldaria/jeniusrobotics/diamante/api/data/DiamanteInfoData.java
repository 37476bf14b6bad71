/*
 * Encodes and decodes an info block as a queue size, a 16-byte serial field and a trailing version
 * string, in that order. getData copies the decoded values into a new DiamanteInfo.
 */
package com.eldaria.jeniusrobotics.diamante.api.data;

import com.eldaria.elabora.api.data.Data;
import com.eldaria.elabora.api.data.DataAPI;
import com.eldaria.elabora.api.data.StringData;
import com.eldaria.elabora.api.data.UInt8Data;
import com.eldaria.jeniusrobotics.diamante.api.data.version.VersionInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DiamanteInfoData implements Data {

    @DataAPI(0x00)
    public UInt8Data queue_size = new UInt8Data();

    @DataAPI(0x01)
    public StringData serial = new StringData();

    @DataAPI(0x02)
    public StringData version = new StringData();

    public DiamanteInfoData() {
        super();
    }

    public DiamanteInfo getData() {
        DiamanteInfo info = new DiamanteInfo();
        info.setSerial(this.serial.getValue());
        info.setQueueSize(this.queue_size.getValue());
        info.setVersion(new VersionInfo(this.version.getValue()));

        return info;
    }

    public int getBytesNumber() {
        int result = 0;

        result += queue_size.getBytesNumber();
        // The serial is always 16 bytes on the wire, as fromBytes reads it.
        result += 16;
        result += version.getBytesNumber();

        return result;
    }

    public byte[] toBytes() {
        byte[] result = new byte[getBytesNumber()];
        ByteBuffer buffer = ByteBuffer.wrap(result);

        buffer.put(queue_size.toBytes());
        // Arrays.copyOf pads a shorter serial with zero bytes and cuts a longer one, so it fills
        // exactly 16 bytes.
        buffer.put(Arrays.copyOf(serial.toBytes(), 16));
        buffer.put(version.toBytes());

        return result;
    }

    public void fromBytes(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);

        byte[] bytes = new byte[this.queue_size.getBytesNumber()];
        buffer.get(bytes);
        this.queue_size.fromBytes(bytes);

        bytes = new byte[16];
        buffer.get(bytes);
        this.serial.fromBytes(bytes);

        // The version takes whatever remains after the queue size and serial. With a 1-byte queue
        // size, a 25-byte array leaves 25 - 1 - 16 = 8 bytes. An array shorter than the queue size
        // plus 16 makes the serial read throw BufferUnderflowException.
        bytes = new byte[data.length - 16 - this.queue_size.getBytesNumber()];
        buffer.get(bytes);
        this.version.fromBytes(bytes);
    }
}
