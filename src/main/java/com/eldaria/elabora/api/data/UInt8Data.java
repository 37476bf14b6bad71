/*
 * One-byte unsigned integer; getValue masks to 0..255, so -1 reads as 255.
 */
package com.eldaria.elabora.api.data;

public class UInt8Data extends UIntData {
	
	public UInt8Data() {
		this(0);
	}

	public UInt8Data(int value) {
		super(value,1);
	}
	
	@Override
	public int getValue() {
		return ( super.getValue() & 0xFF);
	}
	
}
