/*
 * Three-byte unsigned integer; values above 0xFFFFFF keep only their low 24 bits.
 */
package com.eldaria.elabora.api.data;

public class UInt24Data extends UIntData {
	
	public UInt24Data() {
		this(0);
	}

	public UInt24Data(int value) {
		super(value,3);
	}
	
}
