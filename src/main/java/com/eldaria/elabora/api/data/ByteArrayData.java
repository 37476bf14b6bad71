/*
 * Wraps a raw byte array whose length is its size; toBytes and fromBytes copy, while the
 * constructor keeps the array it is given.
 */
package com.eldaria.elabora.api.data;

import java.util.Arrays;

public class ByteArrayData implements Data {
	
	byte[] data;

	public ByteArrayData(byte[] data) {
		this.data=data;
	}
	
	@Override
	public int getBytesNumber() {
		return data.length;
	}

	@Override
	public byte[] toBytes() {
		return Arrays.copyOf(data, data.length);
	}

	@Override
	public void fromBytes(byte[] data) {
		this.data=Arrays.copyOf(data, data.length);
	}

}
