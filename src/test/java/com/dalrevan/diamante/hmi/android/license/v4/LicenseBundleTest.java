/*
 * Builds licence bundles byte by byte and reads them back with LicenseBundle.read. The checks
 * cover the premium options and the single machine licence it yields, and confirm that a wrong CRC
 * or a changed marker ends in LicenseException. block lays out the plain bytes, encode turns them
 * into the stored form, and assertRefused expects read to throw. ID is passed to every read and
 * comes back as the machine licence's session.
 */
package com.dalrevan.diamante.hmi.android.license.v4;

import com.dalrevan.diamante.hmi.android.license.LicenseException;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.*;

/**
 * Licence decoding: bundles this test lays out itself (no signature; nothing here passes the signature check, which
 * SignInAndLicenceTest shows refusing) are read into premium options and machine licences, and the CRC and the markers are
 * checked.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseBundleTest {
    /**
     * The 16 bytes handed to read; decodesOptionsAndMachines expects the machine licence to return
     * them unchanged as its session.
     */
    private static final byte[] ID = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    @Test
    public void decodesOptionsAndMachines() throws Exception {
        // Built with flags 0x45 and an exact CRC, so the bundle is readable; the asserts below pin
        // which options those flags enable.
        LicenseBundle b = LicenseBundle.read(new ByteArrayInputStream(encode(block("ABCDEF0123456789", 0x45), 0)), ID);
        DiamantePremium p = b.getPremiumLicense();
        assertTrue(p.canSave());
        assertFalse(p.canPlayPrograms());
        assertTrue(p.canBatchEdit());
        assertFalse(p.canEditDrillSpeed() || p.canEditDrillSpin() || p.canEditProgramsDetails());
        assertTrue(p.canViewMonitor());
        // The program count is the fifth option byte, which block writes as 10.
        assertEquals(10, p.getProgramsNumber());
        // The machine is looked up by the serial block wrote; the version is the byte after its
        // marker, and the password is the chunk at offset 101.
        MachineLicense m = b.getMachineLicense("ABCDEF0123456789");
        assertEquals(3, m.getVersion());
        assertEquals("mnopQRST12345678", m.getPassword());
        assertEquals("mnopQRST12345678", b.getMachinePassword("ABCDEF0123456789"));
        assertArrayEquals(ID, m.getSession());
        assertEquals(1, b.getMachineLicenses().size());
    }

    @Test
    public void refusesABadCrcOrMarker() throws Exception {
        byte[] block = block("ABCDEF0123456789", 0x7F);
        // A crcDelta of 1 makes the stored CRC one more than the computed one.
        assertRefused(encode(block, 1));
        byte[] options = block.clone();
        // Offset 17 is the second options marker byte (BB at 16 + 1); changing it to BC must make
        // read refuse the bundle.
        options[17] = (byte) 0xBC;
        assertRefused(encode(options, 0));
        byte[] machine = block.clone();
        // Offset 22 is the second machine marker byte (CC at 21 + 1).
        machine[22] = (byte) 0xCD;
        assertRefused(encode(machine, 0));
    }

    private static void assertRefused(byte[] bundle) throws Exception {
        // Only LicenseException counts as a refusal; any other exception propagates and fails the
        // test, and a normal return reaches fail.
        try {
            LicenseBundle.read(new ByteArrayInputStream(bundle), ID);
            fail("read a bundle that does not hold");
        } catch (LicenseException expected) {
        }
    }

    /** Header (version 4, one machine), options (markers AA BB, flags, programs 10), one machine of 9 chunks. */
    public static byte[] block(String serial, int flags) {
        // A 16-byte header, 5 option bytes, then 9 chunks of 16 bytes: 165 bytes, zero wherever
        // nothing is written.
        ByteBuffer b = ByteBuffer.allocate(16 + 5 + 9 * 16);
        // position(16) skips the rest of the header, so the options start at 16 and the machine at
        // 21.
        b.put(new byte[]{4, 0, 1, 0}).position(16);
        b.put(new byte[]{(byte) 0xAA, (byte) 0xBB, 0, (byte) flags, 10});
        // The machine marker and version fill 21 to 23; the serial then goes into chunk 1 (offset
        // 37) and the password into chunk 5 (offset 101).
        b.put(new byte[]{(byte) 0xAA, (byte) 0xCC, 3}).position(21 + 16);
        b.put(serial.getBytes(StandardCharsets.US_ASCII)).position(21 + 5 * 16);
        b.put("mnopQRST12345678".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    /** The stored form: CRC32 (plus crcDelta) appended, rot13, Base64, raw deflate. */
    public static byte[] encode(byte[] block, int crcDelta) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(block);
        // The CRC32 of the block plus crcDelta is appended as 4 bytes in ByteBuffer's default
        // big-endian order.
        byte[] all = ByteBuffer.allocate(block.length + 4).put(block).putInt((int) crc.getValue() + crcDelta).array();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With nowrap true the Deflater writes raw deflate with no zlib header or trailer; the
        // steps run inside out, so read must undo deflate, then Base64, then rot13.
        try (DeflaterOutputStream z = new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
            z.write(Base64.getEncoder().encode(LicenseBundle.rot13(all)));
        }
        return out.toByteArray();
    }
}
