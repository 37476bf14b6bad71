/*
 * Pins the byte layout of the data types that messages carry. Fixed-width unsigned and signed
 * integers are written low byte first and cut to their width, DecimalData is a scaled integer,
 * BooleanData is one byte and StringData is encoded text. DataAPIReader must walk an object's
 * @DataAPI fields by their index, not their declaration order, summing their widths and skipping
 * null fields, and Command must read back what it writes.
 */
package com.eldaria.elabora.api.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldaria.elabora.api.command.Command;
import com.eldaria.elabora.api.command.CommandType;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Wire codecs of the messaging library: little-endian widths, decimal scaling, booleans, DataAPIReader ordering. */
public class DataCodecTest {

    /**
     * Keeps the low 8 bits of each int, so 0xFF or 0xC3 need no cast; 0xFF becomes the byte -1.
     */
    static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    @Test
    public void unsignedWidthsAreLittleEndianAndMasked() {
        // 300 does not fit one byte and only its low byte remains: 300 & 0xFF = 0x2C.
        assertArrayEquals(b(0x2C), new UInt8Data(300).toBytes());
        assertArrayEquals(b(0x34, 0x12), new UInt16Data(0x1234).toBytes());
        assertArrayEquals(b(0x56, 0x34, 0x12), new UInt24Data(0x123456).toBytes());
        assertArrayEquals(b(0x78, 0x56, 0x34, 0x12), new UInt32Data(0x12345678).toBytes());

        UInt8Data u8 = new UInt8Data();
        u8.fromBytes(b(0xFF));
        assertEquals(255, u8.getValue());
        Int8Data i8 = new Int8Data();
        // The same byte 0xFF reads as 255 unsigned and -1 signed.
        i8.fromBytes(b(0xFF));
        assertEquals(-1, i8.getValue());
        UInt16Data u16 = new UInt16Data();
        u16.fromBytes(b(0xFF, 0x80));
        assertEquals(0x80FF, u16.getValue());
        UInt24Data u24 = new UInt24Data();
        // Only the first three of four bytes are read, giving 0x030201, whose bit 0 is 1 and bit 1
        // is 0.
        u24.fromBytes(b(1, 2, 3, 4));
        assertEquals(0x030201, u24.getValue());
        assertTrue(u24.getBitAt(0));
        assertFalse(u24.getBitAt(1));
    }

    @Test
    public void decimalScalesByPrecision() {
        // The one-argument constructor's byte count equals its argument in both cases.
        assertEquals(2, new DecimalData(2).getBytesNumber());
        assertEquals(3, new DecimalData(3).getBytesNumber());
        assertArrayEquals(b(0xD2, 0x04), new DecimalData(12.34, 2).toBytes()); // 1234
        // 3.899 × 100 = 389.9, and dropping the fraction gives 389 = 0x0185, not 390.
        assertArrayEquals(b(0x85, 0x01), new DecimalData(3.899, 2).toBytes()); // truncated to 389
        // two-decimal values whose double product lies just below the integer must not lose 0.01
        assertArrayEquals(b(0x73, 0x00), new DecimalData(1.15, 2).toBytes());  // 115
        // In double arithmetic 1.15 × 100 is 114.99999999999999 and 0.29 × 100 is
        // 28.999999999999996, so plain truncation would give 114 and 28.
        assertArrayEquals(b(0x1D, 0x00), new DecimalData(0.29, 2).toBytes());  // 29

        DecimalData d = new DecimalData(2);
        // 115 divided by 100 must come back as exactly 1.15, because the delta is zero.
        d.fromBytes(b(0x73, 0x00));
        assertEquals(1.15, d.getValue(), 0);
        d.fromBytes(new DecimalData(2.5, 2).toBytes());
        assertEquals(2.5, d.getValue(), 0);
    }

    @Test
    public void booleanIsOneByte() {
        assertArrayEquals(b(1), new BooleanData(true).toBytes());
        assertArrayEquals(b(0), new BooleanData(false).toBytes());
        // A BooleanData built with no value reads false.
        BooleanData f = new BooleanData();
        assertFalse(f.getValue());
        f.fromBytes(b(1));
        assertTrue(f.getValue());
        f.fromBytes(b(0));
        assertFalse(f.getValue());
        assertEquals(1, f.getBytesNumber());
    }

    static class Frame {
        /**
         * The wire order is first (index 0, one byte), middle (index 1, two bytes), then last
         * (index 2, two bytes): 5 bytes in all.
         */
        @DataAPI(2) public UInt16Data last = new UInt16Data();
        @DataAPI(0) public BooleanData first = new BooleanData();
        public UInt8Data ignored = new UInt8Data(9);   // not annotated: not on the wire
        @DataAPI(1) public DecimalData middle = new DecimalData(2);
    }

    @Test
    public void dataApiReaderUsesAnnotationOrder() {
        Frame f = new Frame();
        DataAPIReader reader = new DataAPIReader(f);
        assertEquals(5, reader.getBytesNumber());
        // 1 sets first; 0xF4, 0x01 is 500, read as 5.00; 0x34, 0x12 is 0x1234.
        reader.fromBytes(b(1, 0xF4, 0x01, 0x34, 0x12));
        assertTrue(f.first.getValue());
        assertEquals(5.0, f.middle.getValue(), 0);
        assertEquals(0x1234, f.last.getValue());
        assertEquals(9, f.ignored.getValue());
        assertArrayEquals(b(1, 0xF4, 0x01, 0x34, 0x12), reader.toBytes());
    }

    static class Named {
        @DataAPI(0) public UInt8Data id = new UInt8Data(7);
        @DataAPI(1) public StringData name = new StringData("caf\u00e9", StandardCharsets.UTF_8);
        @DataAPI(2) public UInt8Data spare; // left null: no bytes on the wire
    }

    @Test
    public void readerCountsEncodedTextAndSkipsNullFields() {
        Named n = new Named();
        DataAPIReader reader = new DataAPIReader(n);
        // 1 byte for id plus 5 for "café" in UTF-8, where é takes two bytes (0xC3 0xA9); the null
        // spare adds nothing.
        assertEquals(6, reader.getBytesNumber());
        assertArrayEquals(b(7, 'c', 'a', 'f', 0xC3, 0xA9), reader.toBytes());
        // After the id byte, the next five bytes decode as "noël", with ë again taking two bytes.
        reader.fromBytes(b(9, 'n', 'o', 0xC3, 0xAB, 'l'));
        assertEquals(9, n.id.getValue());
        assertEquals("no\u00ebl", n.name.getValue());
    }

    @Test
    public void commandReadsBackWhatItWrites() {
        Command read = new Command();
        // A Command built empty still reports its 4-byte width.
        assertEquals(4, read.getBytesNumber());
        read.fromBytes(new Command(0x0105, CommandType.STATUS).toBytes());
        assertEquals(0x0105, read.getId().getValue());
        assertEquals(CommandType.STATUS, read.getType());
    }
}
