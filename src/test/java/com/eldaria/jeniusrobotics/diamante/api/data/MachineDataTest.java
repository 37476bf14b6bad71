/*
 * Checks how the machine API's byte records are read and written, each test against a hand-built
 * byte array. Queue and battery status go through a DataAPIReader, the spot list and info record
 * are encoded and decoded both ways, and a 22-byte monitor frame is decoded field by field.
 * Version strings are parsed into their parts. The helper b lets every array be written as
 * unsigned literals.
 */
package com.eldaria.jeniusrobotics.diamante.api.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldaria.elabora.api.data.DataAPIReader;
import com.eldaria.jeniusrobotics.diamante.api.Diamante;
import com.eldaria.jeniusrobotics.diamante.api.data.battery.BatteryStatus;
import com.eldaria.jeniusrobotics.diamante.api.data.battery.BatteryStatusData;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorDataReader;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.QueueStatus;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.QueueStatusData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotListData;
import com.eldaria.jeniusrobotics.diamante.api.data.version.VersionInfo;

import java.nio.BufferUnderflowException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The machine API's record codecs, as the contexts use them. */
public class MachineDataTest {

    /**
     * Each int is narrowed to its low 8 bits, so 0xD2 and 255 become the signed bytes -46 and -1.
     */
    static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    @Test
    public void statusRecordsThroughDataApiReader() {
        QueueStatusData q = new QueueStatusData();
        DataAPIReader r = new DataAPIReader(q);
        // 8 bytes are one flag byte each for on and error, then three two-byte counts.
        assertEquals(8, r.getBytesNumber());
        // The asserts read each count low byte first: 5,0 gives 5 free, 3,0 gives 3 shots, 20,0
        // gives size 20.
        r.fromBytes(b(1, 0, 5, 0, 3, 0, 20, 0)); // on, error, remaining, shots, size
        QueueStatus s = q.getStatus();
        assertTrue(s.isOn());
        assertFalse(s.isError());
        assertEquals(5, s.getFree());
        assertEquals(3, s.getShots());
        assertEquals(20, s.getSize());

        BatteryStatusData bd = new BatteryStatusData();
        // 0xD2,0x04 read low byte first is 0x04D2 = 1234, and 1234 / 100 gives the 12.34 volts
        // asserted below.
        new DataAPIReader(bd).fromBytes(b(87, 0xD2, 0x04)); // level, voltage x100
        BatteryStatus bs = bd.getStatus();
        assertEquals(87, bs.getLevel());
        // A delta of 0 demands the exact double, so the voltage must come out exactly as 12.34.
        assertEquals(12.34, bs.getVoltage(), 0);
    }

    @Test
    public void spotListLayout() {
        // From the wire below, the arguments are interval, speed, spin, h and v, and interval 1.15
        // is sent as 115 hundredths in bytes 115,0.
        Spot a = Spot.valueOf(1.15, 80, 3, 10, 20);
        a.setRepeat(2);
        // Speed 255 fills a whole byte. Repeat is never set, so it is written as 0, and the
        // interval 0.5 goes out as 50,0.
        Spot c = Spot.valueOf(0.5, 255, 0, 0, 7);
        // Id 9 and count 2 form a 2-byte header, and each spot takes 7 bytes: 2 + 2 × 7 = 16.
        SpotListData list = new SpotListData(9, new Spot[]{a, c});
        // id, count, then per spot: speed, spin, h, v, interval x100 (2 bytes), repeat
        byte[] wire = b(9, 2, 80, 3, 10, 20, 115, 0, 2, 255, 0, 0, 7, 50, 0, 0);
        assertEquals(wire.length, list.getBytesNumber());
        assertArrayEquals(wire, list.toBytes());

        // This list starts with id 0 and two blank spots, so matching wire after fromBytes shows
        // that the id and every spot field come from the bytes.
        SpotListData back = new SpotListData(0, new Spot[]{new Spot(), new Spot()});
        back.fromBytes(wire);
        assertArrayEquals(wire, back.toBytes());
    }

    @Test
    public void diamanteInfoRoundTrip() {
        byte[] serial = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        byte[] version = "v1.1.0-b9.12".getBytes(StandardCharsets.US_ASCII);
        // The layout is one byte of queue size, 16 serial bytes and then the version text: 1 + 16
        // + 12 = 29 bytes.
        byte[] wire = new byte[1 + 16 + version.length];
        wire[0] = 16;
        System.arraycopy(serial, 0, wire, 1, 16);
        System.arraycopy(version, 0, wire, 17, version.length);

        DiamanteInfoData d = new DiamanteInfoData();
        d.fromBytes(wire);
        DiamanteInfo info = d.getData();
        assertEquals(16, info.getQueueSize());
        assertEquals("0123456789ABCDEF", info.getSerial());
        assertEquals("v1.1.0-b9.12", info.getVersion().getVersion());
        // After decoding, the record's size is 29, so it counts the version bytes it read.
        assertEquals(wire.length, d.getBytesNumber());
        assertArrayEquals(wire, d.toBytes());
    }

    @Test
    public void monitorFrameOf22Bytes() {
        // Each flag byte holds bit 0 for engine, bit 1 for feeder, bit 2 for position and bit 3
        // for queue. So 0b1001 turns engine and queue on, 0b0010 flags the feeder error, and
        // 0b1100 makes position and queue ready.
        byte[] frame = b(
                0b1001, 0b0010, 0b1100,   // status, error, ready: bits engine, feeder, position, queue
                0x96, 0x00,               // feeder interval 1.50
                120, 110,                 // rotor speeds hi, lo
                0x2C, 0x01, 0xC8, 0x00,   // rotor currents 3.00, 2.00
                90, 0xFE,                 // engine speed, spin -2
                0xF6, 40, 0x05, 41,       // position status h -10, v 40; settings h 5, v 41
                77, 0x84, 0x04,           // battery level, voltage 11.56
                6, 3);                    // queue last id, loaded
        assertEquals(22, frame.length);
        MonitorData m = new MonitorDataReader(frame).getData();
        assertTrue(m.getEngine().isOn());
        assertFalse(m.getFeeder().isOn());
        assertTrue(m.getQueue().isOn());
        assertTrue(m.getFeeder().isError());
        assertFalse(m.getQueue().isError());
        assertTrue(m.getPosition().isReady());
        assertTrue(m.getQueue().isReady());
        assertFalse(m.getEngine().isReady());
        // 0x96 = 150 hundredths gives 1.50.
        assertEquals(1.5, m.getFeeder().getInterval(), 0);
        assertEquals(120, m.getEngine().getHi().getSpeed());
        assertEquals(110, m.getEngine().getLo().getSpeed());
        // 0x2C,0x01 is 300 and 0xC8,0x00 is 200, both read as hundredths of an ampere.
        assertEquals(3.0, m.getEngine().getHi().getCurrent(), 0);
        assertEquals(2.0, m.getEngine().getLo().getCurrent(), 0);
        assertEquals(90, m.getEngine().getSpeed());
        // Spin and the position status are signed bytes: 0xFE is -2 and 0xF6 is -10.
        assertEquals(-2, m.getEngine().getSpin());
        assertEquals(-10, m.getPosition().getH().getStatus());
        assertEquals(40, m.getPosition().getV().getStatus());
        assertEquals(5, m.getPosition().getH().getSetting());
        assertEquals(41, m.getPosition().getV().getSetting());
        assertEquals(77, m.getBattery().getLevel());
        // 0x84,0x04 is 0x0484 = 1156, which divided by 100 gives 11.56.
        assertEquals(11.56, m.getBattery().getVoltage(), 0);
        assertEquals(6, m.getQueue().getId());
        assertEquals(3, m.getQueue().getLoaded());
    }

    /**
     * A frame of 21 bytes, one short of 22, already fails in the reader's constructor, before
     * getData is reached.
     */
    @Test(expected = BufferUnderflowException.class)
    public void shortMonitorFrameIsRejected() {
        new MonitorDataReader(new byte[21]);
    }

    @Test
    public void versionParsing() {
        // "v1.2.3-beta.45" splits into major 1, minor 2, fix 3, suffix "beta" and build 45.
        VersionInfo v = new VersionInfo("v1.2.3-beta.45");
        assertEquals(1, v.getMajor());
        assertEquals(2, v.getMinor());
        assertEquals(3, v.getFix());
        assertEquals("beta", v.getSuffix());
        assertEquals(45, v.getBuild());
        // The suffix may contain dots: only the last number, 7, is taken as the build, and "rc.1"
        // stays in the suffix.
        VersionInfo rc = new VersionInfo("v10.0.1-rc.1.7");
        assertEquals("rc.1", rc.getSuffix());
        assertEquals(7, rc.getBuild());
        // Without the leading "v", the text is kept as the version but the numbers stay 0 and the
        // suffix null.
        VersionInfo bad = new VersionInfo("1.2.3");
        assertEquals("1.2.3", bad.getVersion());
        assertEquals(0, bad.getMajor());
        assertNull(bad.getSuffix());

        assertEquals("3.4.3.build4471.0", Diamante.getVersion());
    }
}
