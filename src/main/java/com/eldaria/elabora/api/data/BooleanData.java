package com.eldaria.elabora.api.data;

/**
 * One byte on the wire: 1 is true, 0 is false. A new instance is false.
 */
public class BooleanData implements Data
{
	boolean value;

	public BooleanData()
	{
		this(false);
	}

	public BooleanData(boolean value)
	{
		this.value = value;
	}

	public boolean getValue()
	{
		return value;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}

	@Override
	public int getBytesNumber()
	{
		return 1;
	}

	@Override
	public byte[] toBytes()
	{
		return new byte[] { (byte) (value ? 1 : 0) };
	}

	@Override
	public void fromBytes(byte[] data)
	{
		// Only the first byte is read, as in DigitalInputData.
		value = data[0] == 1;
	}
}
