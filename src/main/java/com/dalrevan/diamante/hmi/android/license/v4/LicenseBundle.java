/*
 * Decodes a packed license file into machine licenses and a premium feature set. read inflates raw
 * deflate data, Base64-decodes it, applies rot13 to letter bytes, checks a trailing CRC32, then
 * walks a fixed binary layout: a 16-byte header, 5 option bytes, and one 144-byte record per
 * machine. Each record becomes a MachineLicense stored under its serial, with its password
 * mirrored into a second map. The option bits fill a DiamanteExtras object, which becomes the
 * premium license.
 */
package com.dalrevan.diamante.hmi.android.license.v4;

import android.util.Base64;

import com.dalrevan.diamante.hmi.android.license.LicenseException;
import com.dalrevan.diamante.hmi.android.license.extras.DiamanteExtras;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremium;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class LicenseBundle implements Serializable {
    protected int version = 0;
    /**
     * Keyed by serial; passwords shares the same keys, and addMachineLicense keeps the two maps in
     * step.
     */
    protected Map<String, MachineLicense> machines = new HashMap<>();
    protected Map<String, String> passwords = new HashMap<>();
    protected DiamantePremium premium;

    public void setVersion(int ver) {
        this.version = ver;
    }

    /**
     * A second license with the same serial replaces the first in both maps.
     */
    public void addMachineLicense(MachineLicense lic) {
        machines.put(lic.getSerial(), lic);
        passwords.put(lic.getSerial(), lic.getPassword());
    }

    public MachineLicense getMachineLicense(String serial) {
        return machines.get(serial);
    }

    /**
     * Returns the field itself, so changes made by callers change the bundle.
     */
    public Map<String, MachineLicense> getMachineLicenses() {
        return machines;
    }

    public Map<String, String> getMachinePasswords() {
        return passwords;
    }

    public String getMachinePassword(String serial) {
        return passwords.get(serial);
    }

    public void setPremiumLicense(DiamantePremium premium) {
        this.premium = premium;
    }

    public DiamantePremium getPremiumLicense() {
        return premium;
    }

    public LicenseBundle() {
        this.machines = new HashMap<>();
    }

    /**
     * Throws LicenseException on a CRC mismatch or a bad marker, while truncated data makes the
     * ByteBuffer reads throw BufferUnderflowException instead. The id is set as the session of
     * every machine read.
     */
    public static LicenseBundle read(InputStream in, byte[] id) throws IOException, LicenseException {
        byte[] buffer = new byte[4096];
        // Inflater(true) expects raw deflate data with no zlib header or trailer.
        InputStream inflated = new InflaterInputStream(in, new Inflater(true));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int read;
        while ((read = inflated.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        byte[] decoded = Base64.decode(out.toByteArray(), Base64.NO_WRAP);
        byte[] rotated = rot13(decoded);
        // The last 4 bytes are the checksum of everything before them.
        byte[] block = Arrays.copyOfRange(rotated, 0, rotated.length - 4);
        byte[] crc = Arrays.copyOfRange(rotated, rotated.length - 4, rotated.length);
        CRC32 crc_calc = new CRC32();
        crc_calc.update(block);
        // ByteBuffer writes big-endian, so the stored CRC must be high byte first to match.
        ByteBuffer crc_buffer = ByteBuffer.allocate(4);
        crc_buffer.putInt((int) crc_calc.getValue());
        byte[] crc_data = crc_buffer.array();
        for(int i = 0;i < 4;i++){
            if((crc_data[i] & 0x000000FF) != (crc[i] & 0x000000FF)){
                throw new LicenseException();
            }
        }
        new String(block);
        LicenseBundle bundle = new LicenseBundle();
        ByteBuffer data = ByteBuffer.wrap(block);
        byte[] header = new byte[16];
        byte[] options = new byte[5];
        data.get(header);
        data.get(options);
        // options[2] is never read.
        if((options[0] & 0x000000FF) != 0xAA || (options[1] & 0x000000FF) != 0xBB){
            throw new LicenseException();
        }
        // Little-endian 16-bit value: header bytes 0x02 then 0x01 give 0x0102, which is 258.
        bundle.setVersion(((header[1] << 8) & 0x0000FF00) | (header[0] & 0x000000FF));
        DiamanteExtras extras = new DiamanteExtras();
        // Bits 0 to 6 of options[3] each enable one feature; a value of 0x05 enables only saving
        // and batch editing.
        extras.setCanSave(((options[3] >> 0) & 1) == 1);
        extras.setCanPlayPrograms(((options[3] >> 1) & 1) == 1);
        extras.setCanBatchEdit(((options[3] >> 2) & 1) == 1);
        extras.setCanEditDrillSpeed(((options[3] >> 3) & 1) == 1);
        extras.setCanEditDrillSpin(((options[3] >> 4) & 1) == 1);
        extras.setCanEditProgramsDetails(((options[3] >> 5) & 1) == 1);
        extras.setCanViewMonitor(((options[3] >> 6) & 1) == 1);
        // Masked so the count reads 0 to 255 rather than a negative byte.
        extras.setPrograms(options[4] & 0x000000FF);
        bundle.setPremiumLicense(extras);
        // Number of machine records, little-endian like the version.
        int count = ((header[3] << 8) & 0x0000FF00) | (header[2] & 0x000000FF);
        byte[] chunk = new byte[16];
        // Each record is read as 16-byte chunks: marker with version, serial, secret, skey, hash,
        // password, options sign, options key, and one more.
        for(int i = 0;i < count;i++){
            data.get(chunk);
            if((chunk[0] & 0x000000FF) != 0xAA || (chunk[1] & 0x000000FF) != 0xCC){
                throw new LicenseException();
            }
            MachineLicense machine = new MachineLicense();
            machine.setVersion((chunk[2] & 0x000000FF));
            machine.setSession(id);
            data.get(chunk);
            // Serial and password keep all 16 bytes, including any padding, with no trimming.
            machine.setSerial(new String(chunk, Charset.forName("ASCII")));
            data.get(chunk);
            // Copied because chunk is overwritten by the next read.
            machine.setSecret(Arrays.copyOf(chunk, chunk.length));
            data.get(chunk);
            machine.setSkey(Arrays.copyOf(chunk, chunk.length));
            data.get(chunk);
            machine.setHash(Arrays.copyOf(chunk, chunk.length));
            data.get(chunk);
            machine.setPassword(new String(chunk, Charset.forName("ASCII")));
            data.get(chunk);
            machine.setOptionsSign(Arrays.copyOf(chunk, chunk.length));
            data.get(chunk);
            machine.setOptionsKey(Arrays.copyOf(chunk, chunk.length));
            // A ninth chunk is consumed but not stored, so each record spans 144 bytes.
            data.get(chunk);
            bundle.addMachineLicense(machine);
        }
        return bundle;
    }

    /**
     * Moves ASCII letters 13 places within their case and leaves every other byte unchanged, so
     * applying it twice restores the input. Example: 'a' becomes 'n', and 'Z' becomes 'M'.
     */
    public static byte[] rot13(byte[] bytes){
        byte[] output = new byte[bytes.length];
        for(int i = 0;i < bytes.length;i++){
            byte c = bytes[i];
            if(c >= 'a' && c <= 'm'){
                c+= 13;
            }else if(c >= 'A' && c <= 'M'){
                c += 13;
            }else if(c >= 'n' && c <= 'z'){
                c -= 13;
            }else if(c >= 'N' && c <= 'Z'){
                c -= 13;
            }
            output[i] = c;
        }
        return output;
    }
}
