package com.eldaria.jeniusrobotics.diamante.api.data.license;

/**
 * A key for LicenseAPI.getKey: the encrypted data and its hash, at most 16 bytes each.
 */
public class EncryptedKey {

    byte[] data;
    byte[] hash;

    public EncryptedKey(byte[] data, byte[] hash) {
	this.data = data;
	this.hash = hash;
    }

    public byte[] getData() {
	return data;
    }

    public byte[] getHash() {
	return hash;
    }
}
