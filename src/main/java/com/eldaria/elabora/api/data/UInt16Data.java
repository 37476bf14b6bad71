/*
 * Two-byte unsigned integer, initialised to 0 unless given a value.
 */
package com.eldaria.elabora.api.data;

public class UInt16Data extends UIntData {
	
	public UInt16Data() {
		this(0);
	}

	public UInt16Data(int value) {
		super(value,2);
	}
	
}
