/*
 * Four-byte integer; the full int, including its sign bit, is written.
 */
package com.eldaria.elabora.api.data;

public class UInt32Data extends UIntData {
	
	public UInt32Data() {
		this(0);
	}

	public UInt32Data(int value) {
		super(value,4);
	}
	
}
