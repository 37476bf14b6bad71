/*
 * One-byte signed integer: getValue sign-extends, so a stored 200 reads back as -56.
 */
package com.eldaria.elabora.api.data;

public class Int8Data extends UIntData {
	
	public Int8Data() {
		this(0);
	}

	public Int8Data(int value) {
		super(value,1);
	}
	
	@Override
	public int getValue() {
		return (byte)(super.getValue() & 0xFF);
	}
	
}
