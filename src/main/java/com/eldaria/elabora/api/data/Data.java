/*
 * Contract for values that serialise to and from a byte array.
 */
package com.eldaria.elabora.api.data;

public interface Data {
	int getBytesNumber();
	
	byte[] toBytes();
	
	void fromBytes(byte[] data);
}
