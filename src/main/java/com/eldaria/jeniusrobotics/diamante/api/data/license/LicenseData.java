/*
 * Packs the session, secret, skey and hash arrays of a License back to back in that order, and
 * reads them back in the same order.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.license;

import com.eldaria.elabora.api.data.ByteArrayData;
import com.eldaria.elabora.api.data.Data;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class LicenseData implements Data {

    ByteArrayData session;
    ByteArrayData secret;
    ByteArrayData skey;
    ByteArrayData hash;

    public LicenseData(License license) {
	// Each array is copied, so later changes to the License's arrays do not reach this object, and
	// all four must be non-null.
	this.session = new ByteArrayData(Arrays.copyOf(license.getSession(), license.getSession().length));
	this.secret = new ByteArrayData(Arrays.copyOf(license.getSecret(), license.getSecret().length));
	this.skey = new ByteArrayData(Arrays.copyOf(license.getSkey(), license.getSkey().length));
	this.hash = new ByteArrayData(Arrays.copyOf(license.getHash(), license.getHash().length));
    }

    public int getBytesNumber() {
	return this.session.getBytesNumber() + this.secret.getBytesNumber() + this.skey.getBytesNumber() + this.hash.getBytesNumber();
    }

    public byte[] toBytes() {
	byte[] result = new byte[getBytesNumber()];
	ByteBuffer buffer = ByteBuffer.wrap(result);

	buffer.put(this.session.toBytes());
	buffer.put(this.secret.toBytes());
	buffer.put(this.skey.toBytes());
	buffer.put(this.hash.toBytes());

	return result;
    }

    public void fromBytes(byte[] data) {
	ByteBuffer buffer = ByteBuffer.wrap(data);

	// Each field takes as many bytes as it currently reports, so the lengths set at construction
	// decide the split. For example, with sizes 4, 8, 8 and 16, session gets bytes 0–3, secret
	// 4–11, skey 12–19 and hash 20–35.
	byte[] result = new byte[this.session.getBytesNumber()];
	buffer.get(result);
	this.session.fromBytes(result);

	result = new byte[this.secret.getBytesNumber()];
	buffer.get(result);
	this.secret.fromBytes(result);

	result = new byte[this.skey.getBytesNumber()];
	buffer.get(result);
	this.skey.fromBytes(result);

	result = new byte[this.hash.getBytesNumber()];
	buffer.get(result);
	this.hash.fromBytes(result);
    }
}
