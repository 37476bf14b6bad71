package com.eldaria.jeniusrobotics.diamante.api.data.license;

/**
 * The machine unique id: a 16-byte id and a 16-byte hash. The field names are the JSON keys when
 * the object is sent to the server.
 */
public class UMID {

    byte[] id;
    byte[] hash;

    public byte[] getId() {
	return id;
    }

    public void setId(byte[] id) {
	this.id = id;
    }

    public byte[] getHash() {
	return hash;
    }

    public void setHash(byte[] hash) {
	this.hash = hash;
    }
}
