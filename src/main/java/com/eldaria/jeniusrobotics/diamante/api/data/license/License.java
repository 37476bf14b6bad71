package com.eldaria.jeniusrobotics.diamante.api.data.license;

import java.io.Serializable;

/**
 * A machine licence: four values of at most 16 bytes each, sent to the machine in the order
 * session, secret, skey, hash. Each starts as an empty array, never null.
 */
public class License implements Serializable {

    byte[] session = new byte[0];
    byte[] secret = new byte[0];
    byte[] skey = new byte[0];
    byte[] hash = new byte[0];

    public byte[] getSession() {
	return session;
    }

    public void setSession(byte[] session) {
	this.session = session;
    }

    public byte[] getSecret() {
	return secret;
    }

    public void setSecret(byte[] secret) {
	this.secret = secret;
    }

    public byte[] getSkey() {
	return skey;
    }

    public void setSkey(byte[] skey) {
	this.skey = skey;
    }

    public byte[] getHash() {
	return hash;
    }

    public void setHash(byte[] hash) {
	this.hash = hash;
    }
}
