/*
 * Holds an integer in an int and masks it to the configured width when converting to or from
 * bytes; getValue returns the stored value unmasked.
 */
package com.eldaria.elabora.api.data;

public class UIntData extends AbstractData {

	int value;

	public UIntData(int size) {
		super(size);
	}
	
	public UIntData(int value, int size) {
		super(size);
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}


	public void setValue(int value) {
		this.value=value;
	}

    // true if the bit at the given position (0 = least significant) is set
    public boolean getBitAt(int position) {
        return ((this.value >> position) & 1) == 1;
    }
	
	@Override
	protected int toInteger() {
		// The long shift keeps width 4 working, since 1L<<32 minus 1 casts to -1, all bits set.
		// For width 2, 70000 becomes 4464.
		return value & ((int)((1L << (bytes*8)) - 1));
	}

	@Override
	protected void toValue(int value) {
		this.value = ((int)((1L << (bytes*8)) - 1)) & value;
	}
	
}
