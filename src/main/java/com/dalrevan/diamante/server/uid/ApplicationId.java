package com.dalrevan.diamante.server.uid;

import com.dalrevan.diamante.server.HexUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Singleton class, which holds information about the unique application ID, which is used to tell DiamanteServer
 * this specific app instance.<br/>
 * An instance holds two values:<br/>
 * - an <b>id</b> from application's parent system, such as string with Android ID or SerialNo.<br/>
 * - a <b>fingerprint</b> dedicated for DiamanteServer authorisation<br/>
 */
public class ApplicationId {
    private static final String TAG = ApplicationId.class.getSimpleName();
    /**
     * Holds whatever initInstance last set. It stays null until then, and access is not
     * synchronised.
     */
    static ApplicationId instance = null;

    String id = null;
    String fingerprint = null;

    /**
     * Instance initializer - should be done at startup
     *
     * @param applicationId Instance to set
     */
    public static void initInstance(ApplicationId applicationId) {
        // Replaces any earlier instance; passing null makes getInstance() return null again.
        instance = applicationId;
    }

    /**
     * Getter for singleton instance. If nothing was properly initialised at application startup,
     * getter should return <b>null</b>.
     *
     * @return Default instance retrieved at startup, or <b>null</b> if wasn't initialised.
     */
    public static ApplicationId getInstance() {
        return instance;
    }

    /**
     * Getter for application id.
     *
     * @return Application id value.
     */
    public String getId() {
        return id;
    }

    /**
     * Setter for application id.
     *
     * @param id Application id value.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter for fingerprint value.
     *
     * @return Fingerprint value.
     */
    public String getFingerprint() {
        return fingerprint;
    }

    /**
     * Setter for fingerprint value.
     *
     * @param fingerprint Fingerprint value.
     */
    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * Return true, if this application instance has an id set.
     *
     * @return True, if id is not null
     */
    public boolean hasId() {
        return id != null;
    }

    /**
     * Return true, if this application instance has a fingerprint set.
     *
     * @return True, if fingerprint is not null
     */
    public boolean hasFingerprint() {
        return fingerprint != null;
    }

    /**
     * Generates a 16-byte-long random value out of a secure random number generator, encoded as hexadecimal string.
     * Used as a fingerprint of the application as it isn't bound with device's properties.
     *
     * @return Generated fingerprint
     */
    public static String generateFingerprint() {
        SecureRandom rnd = new SecureRandom();
        // 16 bytes give 128 random bits, encoded as 32 hex characters.
        byte fp[] = new byte[16];
        rnd.nextBytes(fp);
        return HexUtil.bytesToHex(fp);
    }

    /**
     * Generates value computed on an input - SHA-256 hash of the base value, as a Diamante authorisation header.
     *
     * @param fingerprint Base value, which was used as a fingerprint of the application
     * @return First 32 hex characters of the SHA-256 hash of concatenated fingerprint bytes and "android_id" string constant.
     */
    public static String requestFingerprint(String fingerprint) {
        // The input must be hex text such as generateFingerprint returns.
        byte[] fp = HexUtil.hexToBytes(fingerprint);
        try {
            MessageDigest dg = MessageDigest.getInstance("SHA-256");
            dg.update(fp);
            // For this ASCII text, getBytes() yields the same bytes in any ASCII-compatible
            // default charset.
            dg.update("android_id".getBytes());

            byte[] hashBytes = dg.digest();
            // SHA-256 gives 32 bytes, or 64 hex characters. Keeping the first 32 characters (16
            // bytes) matches the length of a generated fingerprint.
            return HexUtil.bytesToHex(hashBytes).substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            // This shouldn't happen, because algorithm is present in the system
            e.printStackTrace();
        }

        // In case of failure, return the fingerprint itself
        return HexUtil.bytesToHex(fp);
    }
}
