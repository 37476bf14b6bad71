/*
 * Carries an id and a hash, each starting as a 16-byte array. They are written and read back to
 * back, id first, and getUIMD turns them into a UMID.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.license;

import com.eldaria.elabora.api.data.ByteArrayData;
import com.eldaria.elabora.api.data.Data;

import java.nio.ByteBuffer;

public class UMIDData implements Data {

    ByteArrayData id = new ByteArrayData(new byte[16]);
    ByteArrayData hash = new ByteArrayData(new byte[16]);

    public UMIDData() {
	super();
    }

    public UMID getUIMD() {
	UMID umid = new UMID();

	umid.setId(id.toBytes());
	umid.setHash(hash.toBytes());

	return umid;
    }

    public int getBytesNumber() {
	return this.id.getBytesNumber() + this.hash.getBytesNumber();
    }

    public byte[] toBytes() {
	byte[] result = new byte[getBytesNumber()];
	ByteBuffer buffer = ByteBuffer.wrap(result);

	buffer.put(this.id.toBytes());
	buffer.put(this.hash.toBytes());

	return result;
    }

    public void fromBytes(byte[] data) {
	ByteBuffer buffer = ByteBuffer.wrap(data);

	// Each field takes as many bytes as it currently reports. If both report 16, a 32-byte input
	// gives bytes 0–15 to id and 16–31 to hash.
	byte[] result = new byte[this.id.getBytesNumber()];
	buffer.get(result);
	this.id.fromBytes(result);

	result = new byte[this.hash.getBytesNumber()];
	buffer.get(result);
	this.hash.fromBytes(result);
    }
}
