/*
 * Serialises a value as a fixed-width little-endian integer; subclasses convert it to and from an
 * int through toInteger and toValue.
 */
package com.eldaria.elabora.api.data;

public abstract class AbstractData implements Data {

	int bytes;
	
	public AbstractData(int bytes) {
		this.bytes=bytes;
	}
	
	@Override
	public int getBytesNumber() {
		return bytes;
	}

	@Override
	public byte[] toBytes() {
		byte[] data = new byte[bytes];
		// For example, with bytes 2 and v 0x1234 the result is {0x34, 0x12}.
		int v = toInteger();
		for(int i = 0;i < bytes; i++)
			data[i] = (byte)((v >> (i*8)) & 0xff);
		return data;
	}

	@Override
	public void fromBytes(byte[] data) {
		int v = 0;
		// Reads only the first bytes entries and ignores the rest; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0;i < bytes; i++) {
			
			v = v | ((data[i] & 0xff) << (i*8));
		}
		toValue(v);
	}

	abstract protected int toInteger();
	abstract protected void toValue(int value);
	
}
